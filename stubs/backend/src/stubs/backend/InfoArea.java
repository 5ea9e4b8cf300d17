// Stand-in for the shop's backend server: personal messages, news, FAQ, delivery info, suggestions (see BackendServer).
package stubs.backend;

import static stubs.backend.BackendServer.ApiError;
import static stubs.backend.BackendServer.get;
import static stubs.backend.BackendServer.obj;
import static stubs.backend.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** adminMessageSearch answers the logged-in user's personal messages (info.json by phone, none for others);
 *  MessageRead marks the user's messages read and sets the user's UnreadMessagesCount (what UserLookup answers)
 *  to the number left unread. NewsMessageSearch answers a news message with the user's read flag,
 *  UserMessageModify marks it read for the user. FaqSearch answers a FAQ page, its children and their children;
 *  DeliveryAreaDataGet the delivery areas with their prices and the delivery, payment and pick-up articles;
 *  SuggestAdd checks and keeps a message written to the shop. */
final class InfoArea implements Area {
    private static final String AUTH_REQUIRED = "Необходима авторизация";
    private final BackendServer server;
    private final JsonObject seed;
    /** The personal messages by the user's phone, copied from the seed on first use. */
    private final Map<String, JsonArray> messages = new HashMap<>();
    /** The ids of the news that each user (by phone) has read. */
    private final Map<String, Set<String>> newsRead = new HashMap<>();
    /** The messages written to the shop (SuggestAdd), in order. */
    final List<JsonObject> suggestions = new ArrayList<>();

    InfoArea(BackendServer server) {
        this.server = server;
        seed = server.areaData("info");
    }

    @Override
    public JsonObject call(String method, JsonObject b, BackendServer.Session s) {
        switch (method.toLowerCase()) {
            case "adminmessagesearch": return obj("AdminMessageList", messages(s).deepCopy());
            case "messageread": return read(b, s);
            case "newsmessagesearch": return news(b, s);
            case "usermessagemodify": {
                String id = news(str(b, "Id")).get("Id").getAsString();
                if (!str(b, "Read").equals("1")) throw new ApiError("unknown Read " + str(b, "Read"));
                newsRead.computeIfAbsent(phone(s), p -> new HashSet<>()).add(id);
                return new JsonObject();
            }
            case "faqsearch": return faq(str(b, "PageId"));
            case "deliveryareadataget": return deliveryAreaData();
            case "suggestadd": return suggest(b, s);
            default: return null;
        }
    }

    private static String phone(BackendServer.Session s) {
        if (s.user == null) throw new ApiError(AUTH_REQUIRED);
        return s.user.get("Phone").getAsString();
    }

    private JsonArray messages(BackendServer.Session s) {
        return messages.computeIfAbsent(phone(s), p -> {
            JsonElement seeded = seed.getAsJsonObject("messages").get(p);
            return seeded == null ? new JsonArray() : seeded.getAsJsonArray().deepCopy();
        });
    }

    /** JSON-RPC params {messageIds:[...]}: marks them read; the user's unread count is what is left unread. */
    private JsonObject read(JsonObject b, BackendServer.Session s) {
        JsonArray list = messages(s);
        JsonElement ids = get(b, "messageIds");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) throw new ApiError("messageIds required");
        for (JsonElement id : ids.getAsJsonArray()) {
            JsonObject m = null;
            for (JsonElement e : list) if (e.getAsJsonObject().get("Id").getAsString().equals(id.getAsString())) m = e.getAsJsonObject();
            if (m == null) throw new ApiError("unknown message " + id.getAsString());
            m.addProperty("isRead", 1);
        }
        int unread = 0;
        for (JsonElement e : list) if (e.getAsJsonObject().get("isRead").getAsInt() != 1) unread++;
        s.user.addProperty("UnreadMessagesCount", unread);
        return obj("result", new JsonPrimitive(true));
    }

    private JsonObject news(String id) {
        for (JsonElement e : seed.getAsJsonArray("news")) if (e.getAsJsonObject().get("Id").getAsString().equals(id)) return e.getAsJsonObject();
        throw new ApiError("Новость не найдена");
    }

    /** The news message of the Id with the fields that Return asks for, Read for the logged-in user ("0" for a guest). */
    private JsonObject news(JsonObject b, BackendServer.Session s) {
        JsonObject n = news(str(b, "Id"));
        JsonObject ret = get(b, "Return") != null && get(b, "Return").isJsonObject() ? get(b, "Return").getAsJsonObject() : new JsonObject();
        JsonObject out = new JsonObject();
        for (String k : new String[] {"Id", "Title", "Date", "GoodsItemIdList"}) out.add(k, n.get(k));
        if (!str(ret, "Text").isEmpty()) out.add("Text", n.get("Text"));
        if (!str(ret, "Short").isEmpty()) out.add("Short", n.get("Short"));
        if (!str(ret, "Plain").isEmpty()) out.addProperty("Plain", n.get("Text").getAsString().replaceAll("<[^>]*>", ""));
        boolean read = s.user != null && newsRead.getOrDefault(phone(s), new HashSet<>()).contains(n.get("Id").getAsString());
        out.addProperty("Read", read ? "1" : "0");
        JsonArray list = new JsonArray();
        list.add(out);
        return obj("NewsMessageList", list);
    }

    /** The page (none for the top, PageId empty or "0"), its children, and its children's children. */
    private JsonObject faq(String pageId) {
        String id = pageId.isEmpty() ? "0" : pageId;
        JsonArray pages = seed.getAsJsonArray("faq");
        JsonObject out = new JsonObject();
        if (!id.equals("0")) {
            for (JsonElement p : pages) if (p.getAsJsonObject().get("Id").getAsString().equals(id)) out.add("Page", p.deepCopy());
            if (!out.has("Page")) throw new ApiError("Страница не найдена");
        }
        JsonArray children = childrenOf(pages, java.util.Collections.singleton(id));
        Set<String> childIds = new HashSet<>();
        for (JsonElement c : children) childIds.add(c.getAsJsonObject().get("Id").getAsString());
        out.add("Children", obj("PageArticleList", children));
        out.add("Deep", obj("PageArticleList", childrenOf(pages, childIds)));
        return out;
    }

    private static JsonArray childrenOf(JsonArray pages, Set<String> parents) {
        JsonArray out = new JsonArray();
        for (JsonElement p : pages) if (parents.contains(p.getAsJsonObject().get("ParentId").getAsString())) out.add(p.deepCopy());
        return out;
    }

    /** The delivery areas of data.json with their prices per basket total column (delivery's Cost below
     *  FreeDeliveryCost, free from it), and the info articles. */
    private JsonObject deliveryAreaData() {
        JsonObject info = server.data.getAsJsonObject("deliveryInfo");
        int free = info.get("FreeDeliveryCost").getAsInt(), cost = info.get("Cost").getAsInt();
        JsonArray columns = new JsonArray();
        columns.add(minMax(0, free - 1));
        columns.add(minMax(free, 0));
        JsonArray areas = new JsonArray();
        for (JsonElement e : server.data.getAsJsonArray("areas")) {
            JsonObject a = e.getAsJsonObject(), out = new JsonObject();
            for (String k : new String[] {"Id", "AreaName", "Color", "FillAlpha", "StrokeAlpha"}) out.add(k, a.get(k));
            JsonArray costs = new JsonArray();
            costs.add(minMax(cost, cost));
            costs.add(minMax(0, 0));
            out.add("Costs", costs);
            areas.add(out);
        }
        JsonObject prices = new JsonObject();
        prices.add("Areas", areas);
        prices.add("Columns", columns);
        JsonObject out = new JsonObject();
        out.add("DeliveryAreaPriceList", prices);
        out.add("IntervalList", new JsonArray());
        out.add("DeliveryInfo", seed.get("deliveryInfo").deepCopy());
        out.add("PaymentInfo", seed.get("paymentInfo").deepCopy());
        out.add("FoodboxInfo", seed.get("foodboxInfo").deepCopy());
        return out;
    }

    private static JsonObject minMax(int min, int max) {
        JsonObject o = new JsonObject();
        o.addProperty("Min", min);
        o.addProperty("Max", max);
        return o;
    }

    /** TypeId 1, 2 or 3 (suggestion, thanks, complaint), a name, a phone and a message: kept, with the user's phone. */
    private JsonObject suggest(JsonObject b, BackendServer.Session s) {
        if (!java.util.Arrays.asList("1", "2", "3").contains(str(b, "TypeId"))) throw new ApiError("Выберите тип сообщения");
        for (String k : new String[] {"Name", "Phone", "Message"}) if (str(b, k).trim().isEmpty()) throw new ApiError("Не заполнено поле " + k);
        JsonObject kept = b.deepCopy();
        kept.addProperty("Id", String.valueOf(suggestions.size() + 1));
        kept.addProperty("UserPhone", s.user == null ? "" : phone(s));
        kept.addProperty("Created", BackendServer.now());
        suggestions.add(kept);
        server.log("suggestion " + kept.get("Id").getAsString() + " type " + str(b, "TypeId") + " from " + str(b, "Name"));
        return obj("Id", kept.get("Id"));
    }
}
