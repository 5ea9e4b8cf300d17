// Stand-in for the shop's backend server: checkout, delivery intervals, payment types and orders (see BackendServer).
package stubs.backend;

import static stubs.backend.BackendServer.arr;
import static stubs.backend.BackendServer.get;
import static stubs.backend.BackendServer.obj;
import static stubs.backend.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Delivery types and intervals of the session's address, the cart's chosen interval, replacement rule and note
 *  (CartModify, OrderBuyerNoteSaveCart), orders made from the session's cart (OrderAdd answers pending, then
 *  ResponseLookup), the user's orders (seeded for the known user from order.json) with their statuses, payment
 *  state, visibility, notes and ratings, and the user's payment types, default type and saved cards. Payment
 *  pages and wallets of the stand-in never take money: an order paid online stays unpaid. */
final class OrderArea implements Area {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final BackendServer server;
    private final JsonObject seed;
    private final Map<String, List<JsonObject>> orders = new HashMap<>();
    private final Map<String, JsonObject> payments = new HashMap<>();
    private final Map<BackendServer.Session, JsonObject> carts = new HashMap<>();
    private final Map<String, JsonObject> pending = new HashMap<>();
    private int nextOrderId = 8001;

    OrderArea(BackendServer server) {
        this.server = server;
        seed = server.areaData("order");
    }

    @Override
    public JsonObject call(String method, JsonObject b, BackendServer.Session s) {
        switch (method.toLowerCase()) {
            case "deliverytypesearch": {
                JsonObject out = obj("DeliveryTypeList", seed.get("deliveryTypes").deepCopy());
                out.addProperty("LastAddressId", s.selectedAddressId == null ? "0" : s.selectedAddressId);
                return out;
            }
            case "useraddressdeliveryintervalsearch": return pending("UserAddressDeliveryIntervalSearch", intervals(address(s, str(b, "UserAddressId"))));
            case "responselookup": {
                JsonObject response = pending.get(str(b, "PendingRequestKey"));
                if (response == null) throw new BackendServer.ApiError("unknown PendingRequestKey");
                JsonObject out = new JsonObject();
                out.addProperty("Status", "success");
                out.add("Response", response);
                return out;
            }
            case "cartmodify": {
                JsonObject cart = cart(s);
                String id = str(b, "DeliveryIntervalId");
                if (!id.isEmpty()) cart.add("Interval", interval(id));
                for (String k : new String[]{"DontCallDoor", "DeliveryPremature", "PassRequired", "NoProductActionID"}) {
                    if (get(b, k) != null) cart.add(k, get(b, k));
                }
                return new JsonObject();
            }
            case "orderbuyernotesavecart":
                cart(s).addProperty("OrderBuyerNote", str(b, "Text"));
                return new JsonObject();
            case "noproductactions": return obj("actions", seed.get("replacementActions").deepCopy());
            case "paymenttypesearch": return paymentTypes(s, b);
            case "paymenttypesavedefault": {
                JsonObject d = new JsonObject();
                d.addProperty("typeId", str(b, "PaymentTypeId"));
                d.addProperty("bindingId", str(b, "BindingId").isEmpty() ? null : str(b, "BindingId"));
                payment(s).add("DefaultPaymentType", d);
                return new JsonObject();
            }
            case "paymentbindingadd": {
                // The bank's card page: the stand-in's bank declines every card, so no binding is added.
                JsonObject out = new JsonObject();
                out.addProperty("FormUrl", server.url() + "/payment/binding?failUrl=" + str(b, "FailUrl"));
                out.addProperty("Success", true);
                return out;
            }
            case "paymentbindingremove": {
                JsonArray cards = payment(s).getAsJsonArray("Bindings");
                for (int i = 0; i < cards.size(); i++) {
                    if (str(cards.get(i).getAsJsonObject(), "bindingId").equals(str(b, "BindingId"))) {
                        cards.remove(i);
                        return new JsonObject();
                    }
                }
                throw new BackendServer.ApiError("unknown card " + str(b, "BindingId"));
            }
            case "orderadd": return pending("OrderAdd", orderAdd(s, b));
            case "cashvoucherset": {
                JsonObject o = order(s, str(b, "MasterOrderId"));
                for (String k : new String[]{"VoucherEmail", "VoucherSms", "VoucherNotGetPaperCheck"}) o.add(k, get(b, k));
                return new JsonObject();
            }
            case "ordersearch": {
                List<JsonObject> visible = new ArrayList<>();
                for (JsonObject o : orders(s)) if (!o.get("Hidden").getAsBoolean()) visible.add(o);
                int offset = str(b, "Offset").isEmpty() ? 0 : Integer.parseInt(str(b, "Offset"));
                int count = str(b, "Count").isEmpty() ? visible.size() : Integer.parseInt(str(b, "Count"));
                return orderList(s, visible.subList(Math.min(offset, visible.size()), Math.min(offset + count, visible.size())));
            }
            case "orderlookup": return orderList(s, List.of(order(s, str(b, "Id"))));
            case "ordercancel": {
                JsonObject o = order(s, str(b, "Id"));
                if (!o.get("Cancelable").getAsBoolean()) throw new BackendServer.ApiError("Заказ уже нельзя отменить");
                status(o, "CANCELED");
                return new JsonObject();
            }
            case "ordervisibilityupdate":
                order(s, str(b, "Id")).addProperty("Hidden", !str(b, "Hidden").equals("false"));
                return new JsonObject();
            case "orderbuyernotesaveorder":
                order(s, str(b, "OrderId")).addProperty("OrderBuyerNote", str(b, "Text"));
                return new JsonObject();
            case "cartfromorderadd": {
                JsonObject from = order(s, str(b, "OrderId"));
                // ForUpdate: the cart becomes the order's goods, to be edited and sent back by orderUpdateItems.
                if (str(b, "ForUpdate").equals("true")) {
                    if (!from.get("isOrderEditable").getAsBoolean()) throw new BackendServer.ApiError("Заказ уже нельзя изменить");
                    s.cart.clear();
                    cart(s).add("EditingOrder", from.get("Id"));
                    from.addProperty("isOrderUpdating", true);
                }
                for (JsonElement e : from.getAsJsonArray("OrderItemList")) {
                    JsonObject it = e.getAsJsonObject();
                    s.cart.merge(str(it, "Id"), (int) it.get("Quantity").getAsDouble(), Integer::sum);
                }
                return server.cartList(s);
            }
            case "orderupdategetlimit": {
                JsonObject out = new JsonObject();
                out.addProperty("maxItemCount", seed.getAsJsonObject("orderEdit").get("maxItemCount").getAsInt());
                out.addProperty("itemCount", s.cart.values().stream().mapToInt(Integer::intValue).sum());
                out.addProperty("maxOrderWeight", seed.getAsJsonObject("orderEdit").get("maxOrderWeight").getAsString());
                out.addProperty("orderWeight", "0");
                return out;
            }
            case "orderupdateitems": {
                JsonObject c = cart(s);
                if (!c.has("EditingOrder")) throw new BackendServer.ApiError("Нет заказа в изменении");
                JsonObject o = order(s, c.get("EditingOrder").getAsString());
                JsonObject interval = interval(str(o, "DeliveryDate"), arrOf(str(o, "DeliveryTimeFrom"), str(o, "DeliveryTimeTo"), o.get("DeliveryPrice").getAsDouble()));
                JsonObject edited = newOrder(s, o.get("Id").getAsString(), LocalDateTime.now(), interval, new LinkedHashMap<>(s.cart), o.get("PaymentTypeId").getAsInt(), str(o, "DeliveryAddress"));
                for (String k : new String[]{"OrderItemList", "GoodsCount", "GoodsCost", "BaseGoodsCost", "TotalCost", "PaySum"}) o.add(k, edited.get(k));
                o.addProperty("isOrderUpdating", false);
                s.cart.clear();
                c.remove("EditingOrder");
                JsonObject out = new JsonObject();
                out.addProperty("Status", "success");
                out.add("OrderList", o.deepCopy());
                return out;
            }
            case "ordermodify": {
                JsonObject o = order(s, str(b, "Id"));
                o.addProperty("PaymentTypeId", Integer.parseInt(str(b, "PaymentTypeId")));
                o.addProperty("PaymentUrl", "");
                payState(o, false);
                return new JsonObject();
            }
            case "orderpaymenttypechange": {
                JsonObject o = order(s, str(b, "OrderId"));
                String type = str(b, "PaymentTypeId");
                // Wallet tokens go to the bank, which declines them: the order keeps its payment type, unpaid.
                if (!str(b, "GooglePay").isEmpty() || !str(b, "SamsungPay").isEmpty()) throw new BackendServer.ApiError("Платёж отклонён банком");
                o.addProperty("PaymentTypeId", Integer.parseInt(type));
                payState(o, false);
                JsonObject out = new JsonObject();
                out.addProperty("OrderId", o.get("Id").getAsString());
                out.addProperty("PaymentUrl", server.url() + "/payment/acs?failUrl=" + str(b, "PaymentCancelUrl"));
                return out;
            }
            case "feedbackrecommendrate":
                order(s, str(b, "OrderId")).addProperty("Rating", Integer.parseInt(str(b, "Rating")));
                return new JsonObject();
            case "feedbacksave": {
                JsonObject o = order(s, str(b, "OrderId"));
                o.addProperty("FeedBack", true);
                o.add("Feedback", get(b, "Feedback"));
                o.add("OrderItemProblem", get(b, "OrderItemProblem"));
                return new JsonObject();
            }
            default: return null;
        }
    }

    /** The bank's pages (card payment, 3-DS, card binding): the stand-in's bank takes no money and binds no card, so
     *  each page sends the browser on to the app's error address (errorUrl or failUrl of the address). */
    static void paymentPage(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
        String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery(), next = "";
        for (String pair : query.split("&")) {
            if (pair.startsWith("errorUrl=") || pair.startsWith("failUrl=")) next = java.net.URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8");
        }
        ex.getResponseHeaders().set("Location", next);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    /** The cart's chosen interval and note, as CartLookup answers them in CartList[0]. */
    void intoCart(BackendServer.Session s, JsonObject cart) {
        JsonObject c = carts.get(s);
        if (c == null) return;
        if (c.has("Interval")) {
            JsonObject i = c.getAsJsonObject("Interval");
            cart.add("DeliveryIntervalId", i.get("Id"));
            cart.addProperty("DeliveryIntervalBegin", str(i, "Date") + " " + str(i, "TimeFrom"));
            cart.addProperty("DeliveryIntervalEnd", str(i, "Date") + " " + str(i, "TimeTo"));
        }
        if (c.has("OrderBuyerNote")) cart.add("OrderBuyerNote", c.get("OrderBuyerNote"));
        if (c.has("EditingOrder")) cart.addProperty("isOrderUpdating", true);
    }

    /** The delivery price of the cart's chosen interval, or dflt while none is chosen. */
    int deliveryPrice(BackendServer.Session s, int dflt) {
        JsonObject c = carts.get(s);
        return c == null || !c.has("Interval") ? dflt : c.getAsJsonObject("Interval").get("Price").getAsInt();
    }

    /** Ends the session's order edit, the cart cleared: the order stays as it was. */
    void endEdit(BackendServer.Session s) {
        JsonObject c = carts.get(s);
        if (c != null && c.has("EditingOrder")) order(s, c.remove("EditingOrder").getAsString()).addProperty("isOrderUpdating", false);
    }

    private static JsonArray arrOf(String from, String to, double price) {
        JsonArray a = new JsonArray();
        a.add(from);
        a.add(to);
        a.add(price);
        return a;
    }

    private JsonObject pending(String method, JsonObject body) {
        String key = UUID.randomUUID().toString();
        JsonObject head = new JsonObject();
        head.addProperty("Method", method);
        head.addProperty("Status", "success");
        head.addProperty("Created", BackendServer.now());
        JsonObject envelope = new JsonObject();
        envelope.add("Head", head);
        envelope.add("Body", body);
        pending.put(key, envelope);
        return obj("PendingRequestKey", new JsonPrimitive(key));
    }

    private JsonObject cart(BackendServer.Session s) {
        return carts.computeIfAbsent(s, k -> new JsonObject());
    }

    private static JsonObject address(BackendServer.Session s, String id) {
        for (JsonObject a : s.addresses) if (a.get("Id").getAsString().equals(id)) return a;
        throw new BackendServer.ApiError("Выберите адрес доставки");
    }

    /** The planned intervals of the next days (order.json's days and times); an interval's id is its day and hour. */
    private JsonObject intervals(JsonObject address) {
        JsonObject cfg = seed.getAsJsonObject("intervals");
        JsonArray planned = new JsonArray();
        for (JsonElement d : cfg.getAsJsonArray("Days")) {
            String day = LocalDate.now().plusDays(d.getAsInt()).format(DAY);
            for (JsonElement t : cfg.getAsJsonArray("Times")) planned.add(interval(day, t.getAsJsonArray()));
        }
        JsonObject out = obj("DeliveryPlannedIntervalList", planned);
        out.add("DeliveryIntervalList", new JsonArray());
        out.addProperty("CartHasAlcohol", false);
        return out;
    }

    private JsonObject interval(String day, JsonArray time) {
        JsonObject i = new JsonObject();
        i.addProperty("Id", day.replace("-", "") + "-" + time.get(0).getAsString().substring(0, 2));
        i.addProperty("Date", day);
        i.add("TimeFrom", time.get(0));
        i.add("TimeTo", time.get(1));
        i.addProperty("Price", time.get(2).getAsDouble());
        i.addProperty("TimeZone", seed.getAsJsonObject("intervals").get("TimeZone").getAsString());
        i.addProperty("Disabled", false);
        i.addProperty("HasClusterOrders", "false");
        i.addProperty("AlcoholEnabled", "1");
        i.addProperty("Title", time.get(0).getAsString().substring(0, 5) + " - " + time.get(1).getAsString().substring(0, 5));
        i.add("ErrorList", new JsonArray());
        return i;
    }

    private JsonObject interval(String id) {
        for (JsonElement e : intervals(null).getAsJsonArray("DeliveryPlannedIntervalList")) {
            if (str(e.getAsJsonObject(), "Id").equals(id)) return e.getAsJsonObject();
        }
        throw new BackendServer.ApiError("Интервал доставки недоступен");
    }

    private JsonObject payment(BackendServer.Session s) {
        return payments.computeIfAbsent(user(s), k -> {
            JsonObject p = new JsonObject();
            boolean known = k.equals(server.data.getAsJsonObject("user").get("Phone").getAsString());
            p.add("Bindings", known ? seed.get("bindings").deepCopy() : new JsonArray());
            p.add("DefaultPaymentType", seed.get("defaultPaymentType").deepCopy());
            return p;
        });
    }

    private JsonObject paymentTypes(BackendServer.Session s, JsonObject b) {
        JsonObject p = payment(s);
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("paymentTypes")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            String id = t.get("Id").getAsString();
            if (id.equals("210") && !str(b, "SupportGooglePay").equals("true")) continue;
            if (id.equals("204") && !str(b, "SupportSamsungPay").equals("true")) continue;
            t.addProperty("Active", true);
            t.addProperty("PriceLimit", 0.0);
            t.add("Bindings", id.equals("302") ? p.get("Bindings").deepCopy() : new JsonArray());
            list.add(t);
        }
        JsonObject out = obj("PaymentTypeList", list);
        out.add("DefaultPaymentType", p.get("DefaultPaymentType").deepCopy());
        return out;
    }

    private static String user(BackendServer.Session s) {
        if (s.user == null) throw new BackendServer.ApiError("Необходима авторизация");
        return s.user.get("Phone").getAsString();
    }

    /** The user's orders still under way (accepted to delivery, not hidden), as MainpageGet answers them in Orders; none for a guest. */
    JsonArray active(BackendServer.Session s) {
        JsonArray out = new JsonArray();
        if (s.user == null) return out;
        for (JsonObject o : orders(s)) if (str(o, "GroupStatus").equals("accepted") && !o.get("Hidden").getAsBoolean()) out.add(o.deepCopy());
        return out;
    }

    /** The user's orders, newest first; the known user starts with order.json's. */
    private List<JsonObject> orders(BackendServer.Session s) {
        return orders.computeIfAbsent(user(s), phone -> {
            List<JsonObject> list = new ArrayList<>();
            if (!phone.equals(server.data.getAsJsonObject("user").get("Phone").getAsString())) return list;
            for (JsonElement e : seed.getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                Map<String, Integer> goods = new LinkedHashMap<>();
                for (JsonElement g : o.getAsJsonArray("Goods")) goods.put(g.getAsJsonArray().get(0).getAsString(), g.getAsJsonArray().get(1).getAsInt());
                JsonArray time = o.getAsJsonArray("Time").deepCopy();
                time.add(199);
                JsonObject order = newOrder(s, o.get("Id").getAsString(), LocalDateTime.now().plusDays(o.get("Days").getAsInt()).withHour(9),
                        interval(LocalDate.now().plusDays(o.get("DeliveryDays").getAsInt()).format(DAY), time),
                        goods, o.get("PaymentTypeId").getAsInt(), "Москва, ул. Тверская улица, д. 7, кв. 12");
                status(order, o.get("Status").getAsString());
                // a delivered order may stay in the accepted group (among the orders under way) until it is rated
                if (o.has("GroupStatus")) order.add("GroupStatus", o.get("GroupStatus"));
                payState(order, o.has("Paid") && o.get("Paid").getAsBoolean());
                if (o.has("Rating")) { order.add("Rating", o.get("Rating")); order.addProperty("FeedBack", true); }
                if (o.has("Editable")) order.addProperty("isOrderEditable", true);
                if (o.has("Foodbox")) {
                    order.addProperty("DeliveryTypeId", 2);
                    order.addProperty("FoodboxId", "1");
                    order.add("FoodboxReceiveCode", o.get("Foodbox"));
                    order.addProperty("FoodboxReceiveQr", "ORDER:" + o.get("Id").getAsString() + ";CODE:" + o.get("Foodbox").getAsString());
                }
                if (o.has("Courier")) {
                    JsonArray c = o.getAsJsonArray("Courier");
                    JsonObject trip = new JsonObject();
                    trip.addProperty("Id", 1);
                    trip.add("StaffName", c.get(0));
                    trip.add("StaffPhone", c.get(1));
                    trip.add("TruckNumber", c.get(2));
                    order.add("TruckTripList", arr(trip));
                    order.add("CourierPhone", c.get(1));
                }
                list.add(order);
            }
            return list;
        });
    }

    private JsonObject order(BackendServer.Session s, String id) {
        for (JsonObject o : orders(s)) if (o.get("Id").getAsString().equals(id)) return o;
        throw new BackendServer.ApiError("Заказ " + id + " не найден");
    }

    private JsonObject newOrder(BackendServer.Session s, String id, LocalDateTime created, JsonObject interval,
                                Map<String, Integer> goods, int paymentTypeId, String address) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", id);
        o.addProperty("PavilionOrderId", "Z-" + id);
        o.addProperty("Created", created.format(STAMP));
        o.add("DeliveryDate", interval.get("Date"));
        o.add("DeliveryTimeFrom", interval.get("TimeFrom"));
        o.add("DeliveryTimeTo", interval.get("TimeTo"));
        o.addProperty("DeliveryAddress", address);
        o.addProperty("PaymentTypeId", paymentTypeId);
        JsonArray items = new JsonArray();
        BigDecimal sum = BigDecimal.ZERO;
        int count = 0;
        for (Map.Entry<String, Integer> e : goods.entrySet()) {
            JsonObject g = server.goods(e.getKey());
            BigDecimal price = new BigDecimal(g.get("Price").getAsString()), line = BackendServer.line(g, e.getValue());
            sum = sum.add(line);
            count += e.getValue();
            JsonObject it = new JsonObject();
            it.add("Id", g.get("Id"));
            it.add("Name", g.get("Name"));
            it.add("ImageUrl", g.get("ImageUrl"));
            it.add("ImageSmallUrl", g.get("ImageUrl"));
            it.addProperty("Price", price);
            it.addProperty("PriceSold", line);
            it.addProperty("PriceWeight", price);
            it.addProperty("PriceWeightSold", line);
            it.addProperty("Quantity", e.getValue());
            it.addProperty("QuantityOrigin", e.getValue());
            it.addProperty("PositionValue", line);
            it.addProperty("FlagWeightGood", "0");
            it.addProperty("BaseUnit", "ST");
            items.add(it);
        }
        BigDecimal delivery = BigDecimal.valueOf(interval.get("Price").getAsDouble());
        o.add("OrderItemList", items);
        o.addProperty("GoodsCount", count);
        o.addProperty("GoodsCost", sum.toPlainString());
        o.addProperty("BaseGoodsCost", sum);
        o.addProperty("DeliveryPrice", delivery);
        o.addProperty("TotalCost", sum.add(delivery).toPlainString());
        o.addProperty("PaySum", sum.add(delivery));
        o.addProperty("DiscountValue", 0);
        o.addProperty("Rating", 0);
        o.addProperty("FeedBack", false);
        o.addProperty("Hidden", false);
        o.addProperty("OrderBuyerNote", "");
        o.addProperty("DeliveryTypeId", 1);
        o.addProperty("TripPathAvailable", false);
        o.addProperty("isOrderEditable", false);
        o.addProperty("isOrderUpdating", false);
        o.add("TruckTripList", new JsonArray());
        o.addProperty("BonusSum", "0");
        o.addProperty("BaseBonusSum", "0");
        o.addProperty("PaymentAllowGooglePay", true);
        o.addProperty("PaymentAllowSamsungPay", true);
        status(o, "ACCEPTED");
        payState(o, false);
        return o;
    }

    /** Sets the order's status from order.json's table: its group, code and text; only accepted orders can be cancelled. */
    private void status(JsonObject o, String code) {
        JsonArray st = seed.getAsJsonObject("statuses").getAsJsonArray(code);
        o.add("GroupStatus", st.get(0));
        o.add("StatusCode", st.get(1));
        o.add("StatusText", st.get(2));
        JsonObject status = new JsonObject();
        status.addProperty("Code", code);
        status.add("Text", st.get(2));
        o.add("Status", status);
        o.addProperty("Cancelable", code.equals("ACCEPTED") || code.equals("BUILD"));
    }

    /** The payment state of the order's type: on receipt, paid, or waiting for the online payment with its page. */
    private void payState(JsonObject o, boolean paid) {
        boolean receipt = o.get("PaymentTypeId").getAsInt() == 1;
        o.addProperty("PaymentStatusCode", receipt ? "101" : paid ? "7" : "0");
        o.addProperty("PaymentStatusText", receipt ? "Оплата при получении" : paid ? "Оплачен" : "Не оплачен");
        o.addProperty("PaymentUrl", receipt || paid ? "" : server.url() + "/payment/order/" + o.get("Id").getAsString());
        JsonArray types = new JsonArray();
        if (!receipt && !paid) for (String t : new String[]{"2", "302", "210", "204"}) types.add(t);
        o.add("AvailablePaymentTypes", types);
    }

    private JsonObject orderAdd(BackendServer.Session s, JsonObject b) {
        user(s);
        if (s.cart.isEmpty()) throw new BackendServer.ApiError("Корзина пуста");
        JsonObject c = cart(s);
        if (!c.has("Interval")) throw new BackendServer.ApiError("Выберите время доставки");
        JsonObject interval = c.getAsJsonObject("Interval");
        JsonObject cartList = server.cartList(s).getAsJsonArray("CartList").get(0).getAsJsonObject();
        JsonObject o = newOrder(s, String.valueOf(nextOrderId++), LocalDateTime.now(), interval,
                new LinkedHashMap<>(s.cart), Integer.parseInt(str(b, "PaymentTypeId")), addressLine(address(s, s.selectedAddressId)));
        // The cart's totals: its goods less its discount, and its delivery price.
        BigDecimal goods = new BigDecimal(str(cartList, "CartCost")).subtract(new BigDecimal(str(cartList, "DiscountValue").isEmpty() ? "0" : str(cartList, "DiscountValue")));
        BigDecimal delivery = new BigDecimal(str(cartList, "DeliveryPrice"));
        o.addProperty("GoodsCost", goods.toPlainString());
        o.addProperty("BaseGoodsCost", new BigDecimal(str(cartList, "CartCost")));
        o.addProperty("DiscountValue", new BigDecimal(str(cartList, "DiscountValue").isEmpty() ? "0" : str(cartList, "DiscountValue")));
        o.addProperty("DeliveryPrice", delivery);
        o.addProperty("TotalCost", goods.add(delivery).toPlainString());
        o.addProperty("PaySum", goods.add(delivery));
        o.addProperty("OrderBuyerNote", c.has("OrderBuyerNote") ? c.get("OrderBuyerNote").getAsString() : "");
        if (c.has("NoProductActionID")) o.add("NoProductActionID", c.get("NoProductActionID"));
        orders(s).add(0, o);
        s.cart.clear();
        carts.remove(s);
        return orderList(s, List.of(o));
    }

    private static String addressLine(JsonObject a) {
        return String.join(", ", str(a, "TownTitle"), "ул. " + str(a, "StreetTitle"), "д. " + str(a, "HouseNumber"))
                + (str(a, "FlatNumber").isEmpty() ? "" : ", кв. " + str(a, "FlatNumber"));
    }

    private JsonObject orderList(BackendServer.Session s, List<JsonObject> list) {
        JsonArray out = new JsonArray(), goods = new JsonArray();
        for (JsonObject o : list) {
            out.add(o.deepCopy());
            for (JsonElement it : o.getAsJsonArray("OrderItemList")) goods.add(BackendServer.goodsItem(server.goods(str(it.getAsJsonObject(), "Id")), s));
        }
        JsonObject r = obj("OrderList", out);
        r.add("GoodsItemList", goods);
        return r;
    }
}
