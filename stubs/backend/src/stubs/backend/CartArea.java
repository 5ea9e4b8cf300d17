// Stand-in for the shop's backend server: the cart's promocodes, notices, forgotten goods and the users' cart
// templates (see BackendServer; its cartList builds the cart with what this area adds).
package stubs.backend;

import static stubs.backend.BackendServer.arr;
import static stubs.backend.BackendServer.obj;
import static stubs.backend.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** CartItemClearAdd (it ends an order's edit too), CartItemMultiDelete, CartPromocodeAdd/Delete (one code per cart, from cart.json) and the cart
 *  templates of each user (by phone): CartTemplateCreateFromCurrent, CartTemplateSearch, CartTemplateModify,
 *  CartTemplateDelete, CartFromTemplateAdd. */
final class CartArea implements Area {
    private static final String AUTH_REQUIRED = "Необходима авторизация";
    private final BackendServer server;
    private final JsonObject data;
    /** The promocode applied to each session's cart. */
    private final Map<BackendServer.Session, JsonObject> promocodes = new HashMap<>();
    /** The templates of each user, by phone: Id, Name, LastUse and Goods (goods id -> quantity). */
    private final Map<String, List<JsonObject>> templates = new HashMap<>();
    private int nextTemplateId = 1;

    CartArea(BackendServer server) {
        this.server = server;
        data = server.areaData("cart");
        for (Map.Entry<String, JsonElement> user : data.getAsJsonObject("templates").entrySet()) {
            for (JsonElement t : user.getValue().getAsJsonArray()) {
                JsonObject template = t.getAsJsonObject().deepCopy();
                template.addProperty("Id", String.valueOf(nextTemplateId++));
                templates.computeIfAbsent(user.getKey(), k -> new ArrayList<>()).add(template);
            }
        }
    }

    @Override
    public JsonObject call(String method, JsonObject b, BackendServer.Session s) {
        switch (method.toLowerCase()) {
            case "cartitemclearadd":
                s.cart.clear();
                promocodes.remove(s);
                server.area(OrderArea.class).endEdit(s);
                return server.cartList(s);
            case "cartitemmultidelete":
                for (String id : str(b, "GoodsItemId").split(",")) s.cart.remove(id.trim());
                return server.cartList(s);
            case "cartpromocodeadd": {
                user(s);
                for (JsonElement p : data.getAsJsonArray("promocodes")) {
                    if (p.getAsJsonObject().get("Code").getAsString().equalsIgnoreCase(str(b, "Code").trim())) {
                        promocodes.put(s, p.getAsJsonObject());
                        return server.cartList(s);
                    }
                }
                throw new BackendServer.ApiError("Промокод «" + str(b, "Code") + "» не найден");
            }
            case "cartpromocodedelete":
                promocodes.remove(s);
                return server.cartList(s);
            case "carttemplatecreatefromcurrent": {
                if (s.cart.isEmpty()) throw new BackendServer.ApiError("Корзина пуста");
                JsonObject t = new JsonObject();
                t.addProperty("Id", String.valueOf(nextTemplateId++));
                t.addProperty("Name", str(b, "Name"));
                t.addProperty("LastUse", "1900-01-01 00:00:00");
                JsonObject goods = new JsonObject();
                s.cart.forEach(goods::addProperty);
                t.add("Goods", goods);
                templates.computeIfAbsent(user(s), k -> new ArrayList<>()).add(t);
                return obj("CartTemplateList", arr(wire(t)));
            }
            case "carttemplatesearch": {
                JsonArray list = new JsonArray(), items = new JsonArray();
                for (JsonObject t : templates(s)) {
                    if (!str(b, "Id").isEmpty() && !str(b, "Id").equals(t.get("Id").getAsString())) continue;
                    list.add(wire(t));
                    for (Map.Entry<String, JsonElement> g : t.getAsJsonObject("Goods").entrySet()) {
                        JsonObject item = new JsonObject();
                        item.addProperty("Id", t.get("Id").getAsString() + "-" + g.getKey());
                        item.addProperty("GoodsItemId", g.getKey());
                        item.add("CartTemplateId", t.get("Id"));
                        item.add("Count", g.getValue());
                        items.add(item);
                    }
                }
                JsonObject out = obj("CartTemplateList", list);
                out.add("CartTemplateItemList", items);
                return out;
            }
            case "carttemplatemodify": {
                if (str(b, "Name").trim().isEmpty()) throw new BackendServer.ApiError("Укажите название шаблона");
                template(s, str(b, "Id")).addProperty("Name", str(b, "Name"));
                return new JsonObject();
            }
            case "carttemplatedelete":
                templates(s).remove(template(s, str(b, "Id")));
                return new JsonObject();
            case "cartfromtemplateadd": {
                JsonObject t = template(s, str(b, "CartTemplateId"));
                for (Map.Entry<String, JsonElement> g : t.getAsJsonObject("Goods").entrySet()) {
                    int stock = server.goods(g.getKey()).get("Stock").getAsInt();
                    int q = Math.min(stock, s.cart.getOrDefault(g.getKey(), 0) + g.getValue().getAsInt());
                    if (q > 0) s.cart.put(g.getKey(), q);
                }
                t.addProperty("LastUse", BackendServer.now());
                return server.cartList(s);
            }
            default:
                return null;
        }
    }

    /** The discount of the session's promocode on the goods sum: a percent or a sum in roubles, once the sum
     *  reaches the code's minimum; never more than the sum. */
    BigDecimal discount(BackendServer.Session s, BigDecimal sum) {
        JsonObject p = promocodes.get(s);
        if (p == null || sum.compareTo(new BigDecimal(p.get("MinCost").getAsString())) < 0) return BigDecimal.ZERO;
        BigDecimal d = new BigDecimal(p.get("Discount").getAsString());
        if (p.get("DiscountType").getAsString().equals("Procent")) d = sum.multiply(d).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        return d.min(sum);
    }

    /** Whether the session's promocode gives free delivery. */
    boolean freeDelivery(BackendServer.Session s) {
        JsonObject p = promocodes.get(s);
        return p != null && p.get("FreeDelivery").getAsString().equals("1");
    }

    /** Adds the promocode lists and the forgotten goods to CartLookup's answer, and the notice of the sum still
     *  missing to the minimum order (not for an order being edited: its limits are orderUpdateGetLimit's). */
    void addTo(JsonObject cart, JsonObject out, BackendServer.Session s, BigDecimal total, int minOrder) {
        JsonObject p = promocodes.get(s);
        JsonArray codes = new JsonArray(), actions = new JsonArray();
        if (p != null && !s.cart.isEmpty()) {
            JsonObject code = new JsonObject();
            code.add("ActionId", p.get("Id"));
            code.add("Code", p.get("Code"));
            codes.add(code);
            JsonObject action = p.deepCopy();
            action.remove("Code");
            action.addProperty("ActionType", "promocode");
            actions.add(action);
        }
        cart.add("CartPromocodeList", codes);
        cart.add("PromocodeActionList", actions);
        JsonArray forgotten = new JsonArray();
        for (JsonElement id : data.getAsJsonArray("forgottenGoods")) {
            JsonObject g = server.goods(id.getAsString());
            if (!s.cart.isEmpty() && !s.cart.containsKey(id.getAsString()) && g.get("Stock").getAsInt() > 0) forgotten.add(BackendServer.goodsItem(g, s));
        }
        out.add("GoodsForgottenList", forgotten);
        BigDecimal missing = BigDecimal.valueOf(minOrder).subtract(total);
        if (s.cart.isEmpty() || missing.signum() <= 0 || cart.get("isOrderUpdating").getAsBoolean()) return;
        JsonObject notice = new JsonObject();
        notice.addProperty("TypeId", 1);
        notice.addProperty("Id", 1);
        notice.addProperty("Class", "cart_exception_cost_min");
        notice.addProperty("Description", "Минимальная сумма заказа " + minOrder + " ₽: добавьте товаров ещё на " + missing.toPlainString() + " ₽");
        JsonObject d = new JsonObject();
        d.addProperty("necessary", missing.toPlainString());
        d.addProperty("min_cost", minOrder);
        notice.add("Data", d);
        for (JsonObject notices : new JsonObject[]{cart.getAsJsonObject("CartNotices"), out.getAsJsonObject("CartNotices")}) {
            notices.getAsJsonArray("CartNoticeList").add(notice.deepCopy());
        }
    }

    private String user(BackendServer.Session s) {
        if (s.user == null) throw new BackendServer.ApiError(AUTH_REQUIRED);
        return s.user.get("Phone").getAsString();
    }

    private List<JsonObject> templates(BackendServer.Session s) {
        return templates.computeIfAbsent(user(s), k -> new ArrayList<>());
    }

    private JsonObject template(BackendServer.Session s, String id) {
        for (JsonObject t : templates(s)) if (t.get("Id").getAsString().equals(id)) return t;
        throw new BackendServer.ApiError("Шаблон не найден");
    }

    /** A CartTemplate for the wire: its goods count and their price at today's prices. */
    private JsonObject wire(JsonObject t) {
        BigDecimal price = BigDecimal.ZERO;
        int count = 0;
        for (Map.Entry<String, JsonElement> g : t.getAsJsonObject("Goods").entrySet()) {
            price = price.add(BackendServer.line(server.goods(g.getKey()), g.getValue().getAsInt()));
            count += g.getValue().getAsInt();
        }
        JsonObject o = new JsonObject();
        o.add("Id", t.get("Id"));
        o.add("Name", t.get("Name"));
        o.add("LastUse", t.get("LastUse"));
        o.addProperty("Price", price);
        o.addProperty("Count", count);
        return o;
    }
}
