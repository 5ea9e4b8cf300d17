// Stand-in for the shop's backend server: goods search, the product card, comments and ratings, stock
// subscriptions and preorders (see BackendServer).
package stubs.backend;

import static stubs.backend.BackendServer.arr;
import static stubs.backend.BackendServer.goodsItem;
import static stubs.backend.BackendServer.now;
import static stubs.backend.BackendServer.obj;
import static stubs.backend.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** GoodsItemSearch over the goods of data.json: category (with its sub-categories), ids, text, barcode, flags,
 *  property filters ("propertyId:valueId", values of one property or-ed, properties and-ed), order presets and
 *  paging by Offset/Count; the answer lists the properties of the goods found without the filters, the chosen
 *  values marked, and the category's sub-categories when asked. The product card (GoodsItemSearchByid,
 *  GoodsItemCarousel), comments (CommentSearch/Add/Rate), ratings (RatingAdd), back-in-stock subscriptions
 *  (GoodsStockSubscribe) and preorders (PreorderCreate, PreorderGoods). */
final class GoodsArea implements Area {
    private final BackendServer server;
    /** Comments per goods id, seeded from the goods' "Comments"; new ones are seen by every session. */
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    /** Each session's like (1) or dislike (-1) per comment id. */
    private final Map<BackendServer.Session, Map<Integer, Integer>> commentRates = new HashMap<>();
    /** Each session's rating per goods id. */
    private final Map<BackendServer.Session, Map<String, Integer>> ratings = new HashMap<>();
    /** Back-in-stock subscriptions per goods id: "sms:<phone>" or "email:<address>". */
    public final Map<String, Set<String>> stockSubscriptions = new HashMap<>();
    /** Each session's preorders: goods id to count. */
    private final Map<BackendServer.Session, Map<String, Integer>> preorders = new HashMap<>();
    private int nextCommentId = 1;

    GoodsArea(BackendServer server) {
        this.server = server;
        for (JsonElement e : server.data.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            List<JsonObject> list = new ArrayList<>();
            if (g.has("Comments")) for (JsonElement c : g.getAsJsonArray("Comments")) {
                JsonObject comment = c.getAsJsonObject().deepCopy();
                comment.addProperty("Id", nextCommentId++);
                list.add(comment);
            }
            comments.put(g.get("Id").getAsString(), list);
        }
    }

    @Override
    public JsonObject call(String method, JsonObject b, BackendServer.Session s) {
        switch (method.toLowerCase()) {
            case "goodsitemsearch": return itemSearch(b, s);
            case "goodsitemsearchbyid": return details(server.goods(str(b, "Id")), s);
            case "goodsitemcarousel": return obj("GoodsItemList", items(similar(server.goods(str(b, "ItemId"))), s));
            case "commentsearch": return commentList(str(b, "GoodsItemId"), s);
            case "commentadd": {
                String id = server.goods(str(b, "GoodsItemId")).get("Id").getAsString();
                if (str(b, "Text").trim().isEmpty()) throw new BackendServer.ApiError("Текст отзыва не может быть пустым");
                JsonObject c = new JsonObject();
                c.addProperty("Id", nextCommentId++);
                c.addProperty("Author", s.user == null ? "Гость" : s.user.get("Name").getAsString());
                c.addProperty("Created", now());
                c.addProperty("Text", str(b, "Text").trim());
                comments.get(id).add(0, c);
                return commentList(id, s);
            }
            case "commentrate": {
                int id = Integer.parseInt(str(b, "Id"));
                if (comment(id) == null) throw new BackendServer.ApiError("unknown comment " + id);
                int rate = Integer.parseInt(str(b, "Rating"));
                Map<Integer, Integer> mine = commentRates.computeIfAbsent(s, k -> new HashMap<>());
                if (rate == 0) mine.remove(id); else mine.put(id, Integer.signum(rate));
                return new JsonObject();
            }
            case "ratingadd": {
                String id = server.goods(str(b, "GoodsItemId")).get("Id").getAsString();
                int rate = (int) BackendServer.num(b, "Rating");
                if (rate < 1 || rate > 5) throw new BackendServer.ApiError("Оценка должна быть от 1 до 5");
                ratings.computeIfAbsent(s, k -> new HashMap<>()).put(id, rate);
                return obj("Rating", rating(server.goods(id), s));
            }
            case "goodsstocksubscribe": {
                JsonObject g = server.goods(str(b, "GoodsId"));
                boolean sms = str(b, "Sms").equals("1"), email = str(b, "Email").equals("1");
                if (!sms && !email) throw new BackendServer.ApiError("Выберите способ уведомления");
                if (s.user == null) throw new BackendServer.ApiError("Необходима авторизация");
                if (email && str(s.user, "Email").isEmpty()) throw new BackendServer.ApiError("Укажите e-mail в профиле, чтобы получать уведомления");
                Set<String> subs = stockSubscriptions.computeIfAbsent(g.get("Id").getAsString(), k -> new LinkedHashSet<>());
                if (sms) subs.add("sms:" + s.user.get("Phone").getAsString());
                if (email) subs.add("email:" + s.user.get("Email").getAsString());
                return new JsonObject();
            }
            case "preordercreate": {
                JsonObject g = server.goods(str(b, "ItemId"));
                if (!g.has("Preorder") || !g.get("Preorder").getAsBoolean()) throw new BackendServer.ApiError("Товар недоступен для предзаказа");
                int count = (int) BackendServer.num(b, "Count");
                if (count <= 0) throw new BackendServer.ApiError("Count must be positive");
                preorders.computeIfAbsent(s, k -> new LinkedHashMap<>()).merge(g.get("Id").getAsString(), count, Integer::sum);
                return new JsonObject();
            }
            case "preordergoods": {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, Integer> e : preorders.getOrDefault(s, Map.of()).entrySet()) {
                    JsonObject it = item(server.goods(e.getKey()), s);
                    it.addProperty("PreorderCount", e.getValue());
                    it.addProperty("PreorderId", e.getKey());
                    list.add(it);
                }
                return obj("GoodsItemList", list);
            }
            default: return null;
        }
    }

    /** Preorders of a session, goods id to count (for tests). */
    public Map<String, Integer> preorders(BackendServer.Session s) {
        return preorders.getOrDefault(s, Map.of());
    }

    private JsonObject itemSearch(JsonObject b, BackendServer.Session s) {
        b = server.favorites.pastPurchases(b, s);
        List<JsonObject> found = search(b);
        int offset = str(b, "Offset").isEmpty() ? 0 : Integer.parseInt(str(b, "Offset"));
        int count = str(b, "Count").isEmpty() ? found.size() : Integer.parseInt(str(b, "Count"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + count); i++) page.add(item(found.get(i), s));
        JsonObject out = new JsonObject();
        out.add("GoodsItemList", page);
        out.add("SuggestsGoods", new JsonArray());
        out.add("GoodsCategoryList", subCategories(b, found));
        properties(out, search(b, false), filters(b));
        out.addProperty("TotalCount", found.size());
        return out;
    }

    /** The goods that match every criterion the request sends, in its OrderPreset's order. */
    List<JsonObject> search(JsonObject b) {
        return search(b, true);
    }

    private List<JsonObject> search(JsonObject b, boolean withFilters) {
        List<String> ids = str(b, "Id").isEmpty() ? null : Arrays.asList(str(b, "Id").split("\\s*,\\s*"));
        String category = str(b, "GoodsCategoryId"), text = str(b, "Text").toLowerCase().trim(), barcode = str(b, "Barcode");
        Map<String, Set<String>> filters = withFilters ? filters(b) : Map.of();
        JsonObject mainPage = server.data.getAsJsonObject("mainPage");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.data.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            String id = g.get("Id").getAsString();
            if (ids != null && !ids.contains(id)) continue;
            if (!category.isEmpty() && !category.equals("0") && !inCategory(g.get("CategoryId").getAsInt(), Integer.parseInt(category))) continue;
            if (!text.isEmpty() && !g.get("Name").getAsString().toLowerCase().contains(text)) continue;
            if (!barcode.isEmpty() && !barcode.equals(g.get("Barcode").getAsString())) continue;
            if (flag(b, "Trend") && !listed(mainPage, "GoodsTrend", id)) continue;
            if (flag(b, "Novelty") && !listed(mainPage, "NoveltyList", id)) continue;
            if (flag(b, "Exclusive") && !listed(mainPage, "GoodsExclusiveOffers", id)) continue;
            if (flag(b, "Special") && !g.has("OldPrice")) continue;
            // an absent good still shows when it can be preordered (IncludePreorder) or has alternatives to offer
            boolean offered = (flag(b, "IncludePreorder") && g.has("Preorder")) || g.has("AlternativesGoodsIds");
            if (!flag(b, "IgnoreStock") && g.get("Stock").getAsInt() <= 0 && ids == null && barcode.isEmpty() && !offered) continue;
            if (!matches(g, filters)) continue;
            found.add(g);
        }
        Comparator<JsonObject> price = Comparator.comparing(g -> new BigDecimal(g.get("Price").getAsString()));
        switch (str(b, "OrderPreset")) {
            case "by-input-id": if (ids != null) found.sort(Comparator.comparingInt(g -> ids.indexOf(g.get("Id").getAsString()))); break;
            case "abc-asc": found.sort(Comparator.comparing(g -> g.get("Name").getAsString())); break;
            case "lowest-first": found.sort(price); break;
            case "highest-first": found.sort(price.reversed()); break;
            case "discount-first": found.sort(Comparator.comparing(g -> !g.has("OldPrice"))); break;
            default: break;
        }
        return found;
    }

    /** The request's Filters: a JSON array of "propertyId:valueId", grouped by property. */
    private static Map<String, Set<String>> filters(JsonObject b) {
        Map<String, Set<String>> out = new LinkedHashMap<>();
        String f = str(b, "Filters").trim();
        if (f.isEmpty()) return out;
        for (JsonElement e : JsonParser.parseString(f).getAsJsonArray()) {
            String[] pv = e.getAsString().split(":", 2);
            if (pv.length == 2) out.computeIfAbsent(pv[0], k -> new LinkedHashSet<>()).add(pv[1]);
        }
        return out;
    }

    private static boolean matches(JsonObject g, Map<String, Set<String>> filters) {
        for (Map.Entry<String, Set<String>> f : filters.entrySet()) {
            boolean any = false;
            if (g.has("Properties")) for (JsonElement p : g.getAsJsonArray("Properties")) {
                String[] pv = p.getAsString().split(":", 2);
                any |= pv[0].equals(f.getKey()) && f.getValue().contains(pv[1]);
            }
            if (!any) return false;
        }
        return true;
    }

    /** GoodsPropertyList and GoodsPropertyValueList: the properties and values that the goods have, chosen ones marked. */
    private void properties(JsonObject out, List<JsonObject> goods, Map<String, Set<String>> chosen) {
        Set<String> present = new LinkedHashSet<>();
        for (JsonObject g : goods) if (g.has("Properties")) for (JsonElement p : g.getAsJsonArray("Properties")) present.add(p.getAsString());
        JsonArray props = new JsonArray(), values = new JsonArray();
        int ordering = 1;
        for (JsonElement e : server.data.getAsJsonArray("goodsProperties")) {
            JsonObject def = e.getAsJsonObject();
            String pid = def.get("Id").getAsString();
            boolean any = false;
            for (Map.Entry<String, JsonElement> v : def.getAsJsonObject("Values").entrySet()) {
                if (!present.contains(pid + ":" + v.getKey())) continue;
                any = true;
                JsonObject value = new JsonObject();
                value.addProperty("Id", v.getKey());
                value.add("Value", v.getValue());
                value.addProperty("Selected", chosen.getOrDefault(pid, Set.of()).contains(v.getKey()) ? "1" : "0");
                value.addProperty("GoodsPropertyId", pid);
                values.add(value);
            }
            if (!any) continue;
            JsonObject p = new JsonObject();
            p.addProperty("Id", pid);
            p.add("Title", def.get("Title"));
            p.addProperty("PropertyTypeId", "2");
            p.addProperty("PropertyCatalogueVisible", "1");
            p.addProperty("PropertyCatalogueOrdering", String.valueOf(ordering++));
            props.add(p);
        }
        out.add("GoodsPropertyList", props);
        out.add("GoodsPropertyValueList", values);
    }

    /** The direct sub-categories of the request's category, when its Return asks for GoodsCategoryList; for a
     *  text search in no category, the categories of the goods found. */
    private JsonArray subCategories(JsonObject b, List<JsonObject> found) {
        JsonArray out = new JsonArray();
        JsonElement ret = BackendServer.get(b, "Return");
        String category = str(b, "GoodsCategoryId");
        if (ret == null || !ret.isJsonObject() || !flag(ret.getAsJsonObject(), "GoodsCategoryList")) return out;
        List<JsonObject> children = new ArrayList<>();
        if (category.matches("0?") && !str(b, "Text").trim().isEmpty()) {
            Set<Integer> ids = new LinkedHashSet<>();
            for (JsonObject g : found) ids.add(g.get("CategoryId").getAsInt());
            for (int id : ids) children.add(find(server.data.getAsJsonArray("categories"), id));
        } else if (!category.isEmpty()) {
            JsonObject c = find(server.data.getAsJsonArray("categories"), Integer.parseInt(category));
            if (c != null && c.has("Children")) for (JsonElement e : c.getAsJsonArray("Children")) children.add(e.getAsJsonObject());
        }
        for (JsonObject child : children) {
            JsonObject o = new JsonObject();
            o.add("Id", child.get("Id"));
            o.add("Name", child.get("Name"));
            o.add("ImageUrl", child.get("ImageUrl"));
            o.addProperty("ParentId", server.parentOf(child.get("Id").getAsInt()));
            o.addProperty("HasChildren", child.has("Children") ? 1 : 0);
            o.addProperty("HasGoods", 1);
            out.add(o);
        }
        return out;
    }

    private static JsonObject find(JsonArray cats, int id) {
        for (JsonElement e : cats) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("Id").getAsInt() == id) return c;
            JsonObject inner = c.has("Children") ? find(c.getAsJsonArray("Children"), id) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** The product card: the good with its description, properties and rating, similar goods, alternatives, comments. */
    private JsonObject details(JsonObject g, BackendServer.Session s) {
        JsonObject out = new JsonObject();
        JsonObject it = item(g, s);
        JsonArray images = new JsonArray();
        JsonObject image = new JsonObject();
        image.add("ResampleUrl", g.get("ImageUrl"));
        images.add(image);
        it.add("Images", images);
        out.add("GoodsItemList", arr(it));
        out.add("GoodsItemSimilarList", items(similar(g), s));
        out.add("GoodsCategoryList", new JsonArray());
        out.add("GoodsPropertyList", new JsonArray());
        out.add("GoodsPropertyValueList", new JsonArray());
        out.addProperty("TotalCount", 1);
        out.add("CommentList", commentList(g.get("Id").getAsString(), s).get("CommentList"));
        out.add("SuggestsGoodsList", new JsonArray());
        out.add("CrosslinksGoodsList", new JsonArray());
        List<JsonObject> alternatives = new ArrayList<>();
        if (g.has("AlternativesGoodsIds")) for (JsonElement id : g.getAsJsonArray("AlternativesGoodsIds")) alternatives.add(server.goods(id.getAsString()));
        out.add("AlternativeGoodsList", items(alternatives, s));
        out.add("ErrorList", new JsonArray());
        return out;
    }

    /** Goods of the same category in stock, the good itself left out. */
    private List<JsonObject> similar(JsonObject g) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.data.getAsJsonArray("goods")) {
            JsonObject o = e.getAsJsonObject();
            if (o != g && o.get("CategoryId").equals(g.get("CategoryId")) && o.get("Stock").getAsInt() > 0 && out.size() < 10) out.add(o);
        }
        return out;
    }

    private JsonArray items(List<JsonObject> goods, BackendServer.Session s) {
        JsonArray out = new JsonArray();
        for (JsonObject g : goods) out.add(item(g, s));
        return out;
    }

    /** The wire GoodsItem with what this area keeps: the rating and the property list. */
    private JsonObject item(JsonObject g, BackendServer.Session s) {
        JsonObject o = server.favorites.mark(goodsItem(g, s), s);
        o.add("Rating", rating(g, s));
        o.add("OriginalId", g.get("Id"));
        if (!o.has("AlternativesGoodsIds")) o.add("AlternativesGoodsIds", new JsonArray());
        JsonArray list = new JsonArray();
        if (g.has("Properties")) for (JsonElement p : g.getAsJsonArray("Properties")) {
            String[] pv = p.getAsString().split(":", 2);
            for (JsonElement e : server.data.getAsJsonArray("goodsProperties")) {
                JsonObject def = e.getAsJsonObject();
                if (!def.get("Id").getAsString().equals(pv[0])) continue;
                JsonObject prop = new JsonObject();
                prop.addProperty("Id", pv[0]);
                prop.add("Title", def.get("Title"));
                prop.add("Value", def.getAsJsonObject("Values").get(pv[1]));
                prop.addProperty("ValueId", pv[1]);
                prop.addProperty("PropertyTypeId", "2");
                prop.addProperty("PropertyCatalogueVisible", "1");
                list.add(prop);
            }
        }
        o.add("PropertyList", list);
        return o;
    }

    /** Rate: the rounded average of the seeded votes and every session's rating; MyRate: this session's. */
    JsonObject rating(JsonObject g, BackendServer.Session s) {
        String id = g.get("Id").getAsString();
        int sum = 0, votes = 0;
        if (g.has("Ratings")) for (JsonElement r : g.getAsJsonArray("Ratings")) { sum += r.getAsInt(); votes++; }
        for (Map<String, Integer> r : ratings.values()) if (r.containsKey(id)) { sum += r.get(id); votes++; }
        JsonObject o = new JsonObject();
        o.addProperty("Rate", votes == 0 ? 0 : Math.round((float) sum / votes));
        o.addProperty("Votes", votes);
        o.addProperty("MyRate", ratings.getOrDefault(s, Map.of()).getOrDefault(id, 0));
        return o;
    }

    private JsonObject commentList(String goodsId, BackendServer.Session s) {
        JsonArray out = new JsonArray();
        for (JsonObject c : comments.get(server.goods(goodsId).get("Id").getAsString())) out.add(commentOut(c, s));
        return obj("CommentList", out);
    }

    /** A comment with its likes and dislikes counted over the sessions, and this session's own. */
    private JsonObject commentOut(JsonObject c, BackendServer.Session s) {
        int id = c.get("Id").getAsInt();
        int up = c.has("RateUp") ? c.get("RateUp").getAsInt() : 0, down = c.has("RateDown") ? c.get("RateDown").getAsInt() : 0;
        for (Map<Integer, Integer> r : commentRates.values()) {
            if (r.getOrDefault(id, 0) > 0) up++;
            if (r.getOrDefault(id, 0) < 0) down++;
        }
        JsonObject o = c.deepCopy();
        o.addProperty("RateUp", String.valueOf(up));
        o.addProperty("RateDown", String.valueOf(down));
        o.addProperty("ParentId", 0);
        o.addProperty("SelfCommentRate", commentRates.getOrDefault(s, Map.of()).getOrDefault(id, 0));
        if (!o.has("Stars")) o.addProperty("Stars", 0);
        return o;
    }

    private JsonObject comment(int id) {
        for (List<JsonObject> list : comments.values()) for (JsonObject c : list) if (c.get("Id").getAsInt() == id) return c;
        return null;
    }

    private boolean inCategory(int goodsCategory, int category) {
        for (int c = goodsCategory; c != 0; c = Integer.parseInt(server.parentOf(c))) if (c == category) return true;
        return false;
    }

    private static boolean flag(JsonObject b, String name) {
        String v = str(b, name);
        return v.equals("true") || v.equals("1");
    }

    private static boolean listed(JsonObject mainPage, String key, String id) {
        for (JsonElement e : mainPage.getAsJsonArray(key)) if (e.getAsString().equals(id)) return true;
        return false;
    }
}
