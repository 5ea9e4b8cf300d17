// Stand-in for the shop's backend server, used by the app's tests and the start command.
// Plain JDK HTTP server + Gson; all state lives in memory per instance, seeded from data.json.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String AUTH_REQUIRED = "Необходима авторизация";

    /** Per-token state: each session has its own cart, addresses and login state (the logged-in user, or null). */
    static final class Session {
        JsonObject user;
        final Map<String, Integer> cart = new LinkedHashMap<>();
        final List<JsonObject> addresses = new ArrayList<>();
        String selectedAddressId;
    }

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        ApiError(String message) { super(message); }
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    final JsonObject data;
    /** The other areas' methods, asked in turn for a method that this class doesn't answer. */
    private final List<Area> areas = new ArrayList<>();
    private PromoArea promo;
    private CartArea cartArea;
    FavoritesArea favorites;
    private final Map<String, Session> sessions = new HashMap<>();
    /** The image paths that the seed data names: the server answers each with a picture, others with 404. */
    private final java.util.Set<String> images = new java.util.HashSet<>();
    private int nextAddressId = 1;
    /** The "file" part of the multipart call being answered (UserAvatarModify's picture), else null. */
    byte[] upload;
    private String minimumVersion;
    /** The hub's opening hours answered in MainpageGet's HubTime (windowOpen, windowClose, localTimezone). */
    private String[] hubHours;
    /** Whether new sessions start with a returning user's saved addresses (address.json). */
    private boolean returningUser;
    public boolean verbose;
    /** The transport and method of every call received, in order ("rest UserAddressAdd"). */
    public final List<String> calls = java.util.Collections.synchronizedList(new ArrayList<>());

    private BackendServer(int port) throws IOException {
        data = loadData("data");
        minimumVersion = data.getAsJsonObject("version").get("Version").getAsString();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/rest", this::handleRest);
        http.createContext("/api/jrpc", this::handleJrpc);
        http.createContext("/images/", this::handleImage);
        http.createContext("/", ex -> send(ex, 404, "{\"error\":\"not found\"}"));
        http.setExecutor(executor);
        http.start();
        absoluteImages(data);
        areas.add(new SearchArea(this));
        areas.add(new GoodsArea(this));
        areas.add(new AuthArea(this));
        areas.add(new AddressArea());
        areas.add(promo = new PromoArea(this));
        areas.add(new PushArea(this));
        areas.add(new ProfileArea(this));
        areas.add(cartArea = new CartArea(this));
        areas.add(new OrderArea(this));
        areas.add(new InfoArea(this));
        areas.add(favorites = new FavoritesArea(this));
        http.createContext("/payment", OrderArea::paymentPage);
        http.createContext("/avatars/", area(ProfileArea.class)::avatar);
    }

    /** The area of that class (for an area that reaches another's state). */
    <T extends Area> T area(Class<T> type) {
        return areas.stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    /** Seed data of an area, from the file name.json beside data.json, with image paths made URLs. */
    JsonObject areaData(String name) {
        try {
            JsonObject d = loadData(name);
            absoluteImages(d);
            return d;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Image paths in data.json ("/images/...") become URLs on this server, as the real backend gives full URLs. */
    private void absoluteImages(JsonElement e) {
        if (e.isJsonArray()) e.getAsJsonArray().forEach(this::absoluteImages);
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
            JsonElement v = m.getValue();
            if (v.isJsonPrimitive() && v.getAsString().startsWith("/images/")) {
                images.add(v.getAsString());
                m.setValue(new com.google.gson.JsonPrimitive(url() + v.getAsString()));
            }
            else absoluteImages(v);
        }
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start backend stand-in on port " + port, e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Minimum supported client version answered by ClientVersionSupportCheck (and inside MainpageGet). */
    public synchronized void setMinimumVersion(String v) {
        minimumVersion = v;
    }

    /** The hub's hours, "HH:mm-HH:mm" (seconds may be given), optionally followed by " <time zone id>";
     *  without a zone, data.json's stays. */
    public synchronized void setHubHours(String hours) {
        String[] parts = hours.trim().split("\\s+", 2), window = parts[0].split("-");
        JsonObject hub = data.getAsJsonObject("mainPage").getAsJsonObject("HubTime");
        hubHours = new String[]{seconds(window[0]), seconds(window[1]),
                parts.length > 1 ? parts[1] : hub.get("localTimezone").getAsString()};
    }

    private static String seconds(String time) {
        return time.length() == 5 ? time + ":00" : time;
    }

    /** New sessions start with the saved addresses of a returning user (the first one selected), as the
     *  backend keeps them for a device that chose its address before. */
    public synchronized void setReturningUser(boolean returning) {
        returningUser = returning;
    }

    /** Changes the cart of every open session, as another device of the same buyer would; 0 removes the goods. */
    public synchronized void changeCart(String goodsId, int quantity) {
        for (Session s : sessions.values()) {
            if (quantity > 0) s.cart.put(goods(goodsId).get("Id").getAsString(), quantity); else s.cart.remove(goodsId);
        }
    }

    /** Sends a method from another device of the same buyer, for every open session with a user (e.g. a default
     *  payment type saved there). */
    public synchronized void callFromAnotherDevice(String method, JsonObject body) {
        for (Session s : sessions.values()) if (s.user != null) callArea(method, body, s);
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.verbose = true;
        System.out.println(server.url());
    }

    // ---------------------------------------------------------------- transports

    private void handleRest(HttpExchange ex) throws IOException {
        String method = "";
        String token = "";
        JsonObject head = new JsonObject();
        JsonElement body = JsonNull.INSTANCE;
        String groups = "guest";
        JsonObject out;
        String status = "success";
        try {
            JsonObject req = parseObject(readEnvelope(ex));
            if (get(req, "Head") != null && get(req, "Head").isJsonObject()) head = get(req, "Head").getAsJsonObject();
            if (get(req, "Body") != null) body = get(req, "Body");
            method = firstNonEmpty(ex.getRequestHeaders().getFirst("x-mob-method"), str(head, "Method"));
            token = firstNonEmpty(ex.getRequestHeaders().getFirst("SessionToken"), str(head, "SessionToken"));
            log("rest " + method);
            if (method.isEmpty()) throw new ApiError("method required");
            synchronized (this) {
                upload = (byte[]) ex.getAttribute("file");
                Session s = sessions.get(token);
                if (s == null && method.equalsIgnoreCase("EventsSave")) {
                    token = UUID.randomUUID().toString();
                    s = new Session();
                    sessions.put(token, s);
                    if (returningUser) {
                        for (JsonElement a : areaData("address").getAsJsonArray("returningAddresses")) {
                            JsonObject addr = a.getAsJsonObject().deepCopy();
                            addr.addProperty("Id", String.valueOf(nextAddressId++));
                            addr.addProperty("Selected", s.addresses.isEmpty());
                            addr.addProperty("Editable", true);
                            if (s.addresses.isEmpty()) s.selectedAddressId = addr.get("Id").getAsString();
                            s.addresses.add(addr);
                        }
                    }
                } else if (s == null) {
                    token = "";
                    throw new ApiError("session required");
                }
                if (s.user != null) groups = "buyer";
                JsonObject b = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
                if (method.equalsIgnoreCase("userSessionAdd")) {
                    token = login(s, token, head);
                    out = new JsonObject();
                    JsonObject us = new JsonObject();
                    us.addProperty("Created", now());
                    us.addProperty("AuthToken", token);
                    out.add("UserSessionList", arr(us));
                } else {
                    out = call(method, b, s);
                    if (out.has("PendingRequestKey")) status = "pending";
                }
                if (s.user != null) groups = "buyer";
            }
        } catch (RuntimeException e) {
            status = "error";
            out = errorList(e instanceof ApiError ? e.getMessage() : "bad request: " + e.getMessage());
        }
        JsonObject h = new JsonObject();
        h.addProperty("Method", method);
        h.addProperty("Status", status);
        h.addProperty("SessionToken", token);
        h.add("SessionGroups", arr(groups));
        h.addProperty("ServerName", "stub");
        h.addProperty("Created", now());
        JsonObject resp = new JsonObject();
        resp.add("Head", h);
        resp.add("Body", out);
        send(ex, 200, GSON.toJson(resp));
    }

    private void handleJrpc(HttpExchange ex) throws IOException {
        JsonObject resp = new JsonObject();
        try {
            JsonObject req = parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String method = firstNonEmpty(str(req, "method"), str(req, "action"));
            log("jrpc " + method);
            synchronized (this) {
                Session s = sessions.get(firstNonEmpty(ex.getRequestHeaders().getFirst("SessionToken"), ""));
                if (s == null) throw new ApiError("session required");
                JsonElement params = get(req, "params");
                JsonObject result;
                if (method.equals("MessageGetUnreadCount")) {
                    if (s.user == null) throw new ApiError(AUTH_REQUIRED);
                    result = new JsonObject();
                    result.addProperty("count", data.getAsJsonObject("user").get("UnreadMessagesCount").getAsInt());
                } else {
                    result = callArea(method, params != null && params.isJsonObject() ? params.getAsJsonObject() : new JsonObject(), s);
                }
                resp.add("result", result);
                resp.add("error", JsonNull.INSTANCE);
            }
        } catch (RuntimeException e) {
            JsonObject err = new JsonObject();
            err.addProperty("code", 400);
            err.addProperty("message", e instanceof ApiError ? e.getMessage() : "bad request: " + e.getMessage());
            resp.add("result", JsonNull.INSTANCE);
            resp.add("error", err);
        }
        send(ex, 200, GSON.toJson(resp));
    }

    /** A plain picture (a square of one colour, chosen by the path) for an image path that the seed data names. */
    private void handleImage(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (verbose) System.out.println("image " + path);
        if (!images.contains(path)) {
            send(ex, 404, "{\"error\":\"not found\"}");
            return;
        }
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, path.hashCode() & 0xFFFFFF);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream os = ex.getResponseBody()) {
            png.writeTo(os);
        }
    }

    /** The envelope JSON: ?request= of a GET, or the "request" part of a multipart POST (else the raw POST body); a
     *  multipart "file" part is kept as the exchange's attribute "file". */
    private static String readEnvelope(HttpExchange ex) throws IOException {
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            byte[] raw = ex.getRequestBody().readAllBytes();
            String type = firstNonEmpty(ex.getRequestHeaders().getFirst("Content-Type"), "");
            int bi = type.indexOf("boundary=");
            if (bi < 0) return new String(raw, StandardCharsets.UTF_8);
            String boundary = "--" + type.substring(bi + 9).replace("\"", "").split(";")[0].trim();
            String all = new String(raw, StandardCharsets.ISO_8859_1);
            String request = null;
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int sep = part.indexOf("\r\n\r\n");
                if (sep < 0) continue;
                String content = part.substring(sep + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                if (part.substring(0, sep).matches("(?is).*name=\"?file\"?(;|\\s|$).*")) ex.setAttribute("file", content.getBytes(StandardCharsets.ISO_8859_1));
                if (!part.substring(0, sep).matches("(?is).*name=\"?request\"?(;|\\s|$).*")) continue;
                request = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            if (request != null) return request;
            throw new ApiError("multipart part 'request' missing");
        }
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("request=")) return URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8);
            }
        }
        throw new ApiError("parameter 'request' missing");
    }

    // ---------------------------------------------------------------- methods

    private JsonObject call(String method, JsonObject b, Session s) {
        switch (method.toLowerCase()) {
            case "eventssave": return new JsonObject();
            case "clientversionsupportcheck": return obj("Version", version());
            case "deliveryinfo": return data.getAsJsonObject("deliveryInfo").deepCopy();
            case "deliveryarealistget": return deliveryAreas(b);
            case "useraddresscheck": {
                double lat = num(b, "Latitude"), lon = num(b, "Longitude");
                boolean can = false;
                for (JsonElement a : data.getAsJsonArray("areas")) can |= inside(a.getAsJsonObject().getAsJsonArray("Points"), lat, lon);
                JsonObject r = new JsonObject();
                r.addProperty("CanDelivery", can);
                return r;
            }
            case "useraddressadd": {
                JsonElement a = get(b, "UserAddress");
                if (a == null || !a.isJsonObject()) throw new ApiError("UserAddress required");
                JsonObject addr = a.getAsJsonObject().deepCopy();
                addr.addProperty("Id", String.valueOf(nextAddressId++));
                addr.addProperty("Selected", false);
                addr.addProperty("Editable", true);
                s.addresses.add(addr);
                return addresses(s);
            }
            case "useraddresssearch": return addresses(s);
            case "useraddressselectedset": {
                String id = str(b, "Address");
                if (s.addresses.stream().noneMatch(a -> a.get("Id").getAsString().equals(id))) throw new ApiError("unknown address " + id);
                s.selectedAddressId = id;
                for (JsonObject a : s.addresses) a.addProperty("Selected", a.get("Id").getAsString().equals(id));
                return new JsonObject();
            }
            case "mainpageget": return mainPage(s);
            case "goodscategorysearch": return categories(b);
            case "cartlookup": return cartList(s);
            case "cartitemmodify": {
                String id = goods(str(b, "GoodsItemId")).get("Id").getAsString();
                int q = (int) num(b, "Quantity");
                if (q > 0) s.cart.put(id, q); else s.cart.remove(id);
                // its answer carries only notices about the changed item (none here): the cart-wide ones are CartLookup's
                JsonObject out = cartList(s);
                out.getAsJsonObject("CartNotices").add("CartNoticeList", new JsonArray());
                out.getAsJsonArray("CartList").get(0).getAsJsonObject().getAsJsonObject("CartNotices").add("CartNoticeList", new JsonArray());
                return out;
            }
            case "cartitemdelete":
                s.cart.remove(goods(str(b, "GoodsItemId")).get("Id").getAsString());
                return cartList(s);
            case "userlookup": {
                if (s.user == null) throw new ApiError(AUTH_REQUIRED);
                JsonObject u = s.user.deepCopy();
                u.remove("Password");
                u.add("Address", selectedAddress(s));
                return obj("UserList", arr(u));
            }
            default: return callArea(method, b, s);
        }
    }

    private JsonObject callArea(String method, JsonObject b, Session s) {
        for (Area area : areas) {
            JsonObject out = area.call(method, b, s);
            if (out != null) return out;
        }
        throw new ApiError("unknown method " + method);
    }

    /** Checks head credentials; on success moves the session to a new token and marks it logged in. */
    private String login(Session s, String oldToken, JsonObject head) {
        JsonObject user = data.getAsJsonObject("user");
        String login = firstNonEmpty(str(head, "Username"), str(head, "userLogin")).replaceAll("\\D", "");
        String password = firstNonEmpty(str(head, "Password"), str(head, "userPassword"));
        // Password login accepts only data.json's one seeded user; any other phone or password is
        // refused, and users registered through AuthArea's SMS codes cannot log in this way.
        if (!login.equals(user.get("Phone").getAsString()) || !password.equals(user.get("Password").getAsString())) {
            throw new ApiError("Неверный логин или пароль");
        }
        s.user = user;
        sessions.remove(oldToken);
        String token = UUID.randomUUID().toString();
        sessions.put(token, s);
        return token;
    }

    /** Moves the session to a new token, as login does (for the areas' logins). */
    synchronized String renew(Session s) {
        sessions.values().remove(s);
        String token = UUID.randomUUID().toString();
        sessions.put(token, s);
        return token;
    }

    private JsonObject version() {
        JsonObject v = data.getAsJsonObject("version").deepCopy();
        v.addProperty("Version", minimumVersion);
        return v;
    }

    private JsonObject deliveryAreas(JsonObject b) {
        double minLat = numOr(b, "minLatitude", -90), maxLat = numOr(b, "maxLatitude", 90);
        double minLon = numOr(b, "minLongitude", -180), maxLon = numOr(b, "maxLongitude", 180);
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("areas")) {
            JsonObject area = e.getAsJsonObject();
            double[] box = {90, -90, 180, -180}; // minLat, maxLat, minLon, maxLon
            JsonArray points = new JsonArray();
            int i = 0;
            for (JsonElement p : area.getAsJsonArray("Points")) {
                double lat = p.getAsJsonArray().get(0).getAsDouble(), lon = p.getAsJsonArray().get(1).getAsDouble();
                box[0] = Math.min(box[0], lat); box[1] = Math.max(box[1], lat);
                box[2] = Math.min(box[2], lon); box[3] = Math.max(box[3], lon);
                JsonObject pt = new JsonObject();
                pt.addProperty("Id", area.get("Id").getAsString() + "-" + (++i));
                pt.add("AreaId", area.get("Id"));
                pt.addProperty("Longitude", lon);
                pt.addProperty("Latitude", lat);
                points.add(pt);
            }
            if (box[1] < minLat || box[0] > maxLat || box[3] < minLon || box[2] > maxLon) continue;
            JsonObject out = area.deepCopy();
            out.add("Points", points);
            list.add(out);
        }
        return obj("AreaDeliveryList", list);
    }

    /** Ray casting: counts polygon edges crossed by a ray going east from the point. */
    private static boolean inside(JsonArray poly, double lat, double lon) {
        boolean in = false;
        for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
            double yi = poly.get(i).getAsJsonArray().get(0).getAsDouble(), xi = poly.get(i).getAsJsonArray().get(1).getAsDouble();
            double yj = poly.get(j).getAsJsonArray().get(0).getAsDouble(), xj = poly.get(j).getAsJsonArray().get(1).getAsDouble();
            if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    private JsonObject addresses(Session s) {
        JsonArray list = new JsonArray();
        s.addresses.forEach(a -> list.add(a.deepCopy()));
        return obj("UserAddressList", list);
    }

    private JsonElement selectedAddress(Session s) {
        for (JsonObject a : s.addresses) if (a.get("Id").getAsString().equals(s.selectedAddressId)) return a.deepCopy();
        return JsonNull.INSTANCE;
    }

    private JsonObject mainPage(Session s) {
        JsonObject mp = data.getAsJsonObject("mainPage");
        JsonObject out = new JsonObject();
        out.add("ClientVersionSupportCheck", version());
        JsonObject hub = mp.getAsJsonObject("HubTime").deepCopy();
        if (hubHours != null) {
            hub.addProperty("windowOpen", hubHours[0]);
            hub.addProperty("windowClose", hubHours[1]);
            hub.addProperty("localTimezone", hubHours[2]);
        }
        out.add("HubTime", hub);
        out.add("Scrolling", mp.get("Scrolling").deepCopy());
        out.add("BannerMain", mp.get("BannerMain").deepCopy());
        for (String key : new String[]{"GoodsTrend", "NoveltyList", "GoodsOffers", "GoodsExclusiveOffers"}) {
            JsonArray goods = new JsonArray();
            for (JsonElement id : mp.getAsJsonArray(key)) goods.add(favorites.mark(promo.withLike(goodsItem(goods(id.getAsString()), s), s), s));
            out.add(key, goods);
        }
        JsonArray promos = new JsonArray();
        for (JsonElement id : mp.getAsJsonArray("Promoactions")) {
            for (JsonElement p : data.getAsJsonArray("promoactions")) {
                if (p.getAsJsonObject().get("Id").getAsString().equals(id.getAsString())) promos.add(p.deepCopy());
            }
        }
        out.add("Promoactions", promos);
        out.add("FavoriteBrands", mp.get("FavoriteBrands").deepCopy());
        out.add("Orders", area(OrderArea.class).active(s));
        out.add("DeliveryOrderForRating", new JsonArray());
        return out;
    }

    /** Flat GoodsCategoryList: {Id, Deep} = the category (Id 0 = root) and its descendants Deep levels down;
     *  {ParentId} = direct children; neither = the whole tree. */
    private JsonObject categories(JsonObject b) {
        JsonArray list = new JsonArray();
        String parentId = str(b, "ParentId"), id = str(b, "Id");
        if (!parentId.isEmpty()) {
            JsonObject parent = parentId.equals("0") ? null : findCategory(data.getAsJsonArray("categories"), Integer.parseInt(parentId));
            if (parent == null && !parentId.equals("0")) throw new ApiError("unknown category " + parentId);
            int level = parentId.equals("0") ? 1 : levelOf(Integer.parseInt(parentId)) + 1;
            addCategories(list, parent == null ? data.getAsJsonArray("categories") : children(parent), parentId, level, 1);
        } else if (!id.isEmpty() && !id.equals("0")) {
            JsonObject c = findCategory(data.getAsJsonArray("categories"), Integer.parseInt(id));
            if (c == null) throw new ApiError("unknown category " + id);
            int level = levelOf(c.get("Id").getAsInt());
            int deep = str(b, "Deep").isEmpty() ? 1 : Integer.parseInt(str(b, "Deep"));
            JsonArray self = arr(c);
            addCategories(list, self, parentOf(c.get("Id").getAsInt()), level, deep + 1);
        } else {
            int deep = str(b, "Deep").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(str(b, "Deep"));
            addCategories(list, data.getAsJsonArray("categories"), "0", 1, deep);
        }
        return obj("GoodsCategoryList", list);
    }

    private void addCategories(JsonArray out, JsonArray cats, String parentId, int level, int depthLeft) {
        if (depthLeft <= 0) return;
        for (JsonElement e : cats) {
            JsonObject c = e.getAsJsonObject();
            int id = c.get("Id").getAsInt();
            boolean hasGoods = false;
            for (JsonElement g : data.getAsJsonArray("goods")) hasGoods |= g.getAsJsonObject().get("CategoryId").getAsInt() == id;
            JsonObject o = new JsonObject();
            o.addProperty("Id", id);
            o.addProperty("Level", level);
            o.addProperty("HasChildren", children(c).size() > 0 ? 1 : 0);
            o.addProperty("HasGoods", hasGoods ? 1 : 0);
            o.addProperty("ParentId", parentId);
            o.add("ImageUrl", c.get("ImageUrl"));
            o.add("Name", c.get("Name"));
            o.addProperty("RedirectCategoryId", "");
            out.add(o);
            addCategories(out, children(c), String.valueOf(id), level + 1, depthLeft - 1);
        }
    }

    private static JsonArray children(JsonObject c) {
        return c.has("Children") ? c.getAsJsonArray("Children") : new JsonArray();
    }

    private static JsonObject findCategory(JsonArray cats, int id) {
        for (JsonElement e : cats) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("Id").getAsInt() == id) return c;
            JsonObject found = findCategory(children(c), id);
            if (found != null) return found;
        }
        return null;
    }

    private int levelOf(int id) {
        String p = parentOf(id);
        return p.equals("0") ? 1 : levelOf(Integer.parseInt(p)) + 1;
    }

    String parentOf(int id) {
        for (JsonElement e : data.getAsJsonArray("categories")) {
            String p = parentIn(e.getAsJsonObject(), id, "0");
            if (p != null) return p;
        }
        return "0";
    }

    private static String parentIn(JsonObject c, int id, String parent) {
        if (c.get("Id").getAsInt() == id) return parent;
        for (JsonElement e : children(c)) {
            String p = parentIn(e.getAsJsonObject(), id, c.get("Id").getAsString());
            if (p != null) return p;
        }
        return null;
    }

    JsonObject goods(String id) {
        for (JsonElement g : data.getAsJsonArray("goods")) if (g.getAsJsonObject().get("Id").getAsString().equals(id)) return g.getAsJsonObject();
        throw new ApiError("unknown goods " + id);
    }

    /** A GoodsItem for the wire; InCartCount comes from the session's cart, Count is the stock. */
    static JsonObject goodsItem(JsonObject g, Session s) {
        JsonObject o = new JsonObject();
        o.add("Id", g.get("Id"));
        o.add("Name", g.get("Name"));
        o.add("Price", g.get("Price"));
        o.add("OldPrice", g.has("OldPrice") ? g.get("OldPrice") : JsonNull.INSTANCE);
        o.add("ImageUrl", g.get("ImageUrl"));
        o.add("Barcode", g.get("Barcode"));
        o.add("GoodsCategoryId", g.get("CategoryId"));
        o.add("Count", g.get("Stock"));
        o.addProperty("InCartCount", s.cart.getOrDefault(g.get("Id").getAsString(), 0));
        o.addProperty("MinSaleQuantity", "1");
        o.addProperty("MaxSaleQuantity", g.get("Stock").getAsString());
        String unitName = g.has("NetWeight") ? "кг" : "шт";
        o.addProperty("SaleUnit", unitName);
        JsonObject unit = obj("UnitName", new com.google.gson.JsonPrimitive(unitName));
        unit.addProperty("UnitType", unitName);
        o.add("GoodsUnitList", arr(unit));
        for (String k : new String[] {"Description", "IsAlcohol", "Preorder", "PreorderDate", "AlternativesGoodsIds", "IsWeight", "NetWeight"}) if (g.has(k)) o.add(k, g.get(k));
        return o;
    }

    /** The price of a quantity of goods; goods sold by weight count steps of their NetWeight (kg), priced by the kg. */
    static BigDecimal line(JsonObject g, int quantity) {
        BigDecimal step = g.has("NetWeight") ? new BigDecimal(g.get("NetWeight").getAsString()) : BigDecimal.ONE;
        return new BigDecimal(g.get("Price").getAsString()).multiply(step).multiply(BigDecimal.valueOf(quantity)).setScale(2, java.math.RoundingMode.HALF_UP);
    }

    JsonObject cartList(Session s) {
        JsonObject info = data.getAsJsonObject("deliveryInfo");
        JsonArray items = new JsonArray(), goodsList = new JsonArray();
        BigDecimal sum = BigDecimal.ZERO;
        for (Map.Entry<String, Integer> e : s.cart.entrySet()) {
            JsonObject g = goods(e.getKey());
            BigDecimal price = new BigDecimal(g.get("Price").getAsString());
            BigDecimal line = line(g, e.getValue());
            sum = sum.add(line);
            JsonObject it = new JsonObject();
            it.addProperty("GoodsItemId", e.getKey());
            it.addProperty("Quantity", e.getValue());
            it.add("Name", g.get("Name"));
            it.addProperty("Price", price.toPlainString());
            it.addProperty("BasePrice", price.toPlainString());
            it.addProperty("PriceTotal", line.toPlainString());
            // The cart lines always give "шт" as their units, with Denominator and Numerator fixed
            // at 1, even for goods that goodsItem gives in "кг".
            it.addProperty("BasicUnit", "шт");
            it.addProperty("SaleUnit", "шт");
            it.addProperty("Denominator", 1);
            it.addProperty("Numerator", 1);
            it.add("ImageSmallUrl", g.get("ImageUrl"));
            it.add("ImageBigUrl", g.get("ImageUrl"));
            it.add("InStockCount", g.get("Stock"));
            it.addProperty("MinSaleQuantity", "1");
            it.addProperty("MaxSaleQuantity", g.get("Stock").getAsString());
            items.add(it);
            goodsList.add(goodsItem(g, s));
        }
        boolean empty = s.cart.isEmpty();
        BigDecimal discount = cartArea.discount(s, sum);
        // TotalCost is the goods after the discount; the app adds DeliveryPrice to it
        BigDecimal total = sum.subtract(discount);
        int delivery = empty || cartArea.freeDelivery(s) || total.compareTo(BigDecimal.valueOf(info.get("FreeDeliveryCost").getAsInt())) >= 0 ? 0 : area(OrderArea.class).deliveryPrice(s, info.get("Cost").getAsInt());
        JsonObject notices = new JsonObject();
        notices.addProperty("AllowOrder", !empty && sum.compareTo(BigDecimal.valueOf(info.get("MinOrder").getAsInt())) >= 0 ? 1 : 0);
        notices.addProperty("AllowStart", 1);
        notices.addProperty("AllowCheck", 1);
        notices.add("CartNoticeList", new JsonArray());
        JsonObject del = new JsonObject();
        del.addProperty("Price", delivery);
        if (delivery > 0) del.addProperty("NextPrice", 0);
        if (delivery > 0) del.addProperty("BasketTotalForNextPrice", info.get("FreeDeliveryCost").getAsInt());
        JsonObject cart = new JsonObject();
        cart.addProperty("Id", "1");
        cart.addProperty("isOrderUpdating", false);
        cart.addProperty("CartCost", sum.toPlainString());
        cart.addProperty("BaseTotalCost", sum.toPlainString());
        cart.addProperty("TotalCost", total.toPlainString());
        cart.addProperty("DeliveryPrice", String.valueOf(delivery));
        cart.add("Delivery", del);
        cart.addProperty("PositionsCount", s.cart.size());
        cart.addProperty("Saving", "0");
        cart.addProperty("DiscountValue", discount.toPlainString());
        cart.add("CartNotices", notices);
        cart.add("Goods", items);
        cart.add("CartPromocodeList", new JsonArray());
        cart.add("PromocodeActionList", new JsonArray());
        cart.addProperty("UserAddressId", s.selectedAddressId);
        area(OrderArea.class).intoCart(s, cart);
        JsonObject out = new JsonObject();
        out.add("CartList", arr(cart));
        out.add("GoodsItemList", goodsList);
        out.add("CartItemList", items.deepCopy());
        out.addProperty("TotalCost", total.toPlainString());
        out.add("CartNotices", notices.deepCopy());
        cartArea.addTo(cart, out, s, total, info.get("MinOrder").getAsInt());
        return out;
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject errorList(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("Message", message);
        e.addProperty("Description", message);
        e.addProperty("Class", "");
        e.addProperty("Code", "400");
        e.addProperty("Type", "error");
        return obj("ErrorList", arr(e));
    }

    /** Case-insensitive member lookup. */
    static JsonElement get(JsonObject o, String name) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
        return null;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = get(o, name);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static double num(JsonObject o, String name) {
        String v = str(o, name);
        if (v.isEmpty()) throw new ApiError(name + " required");
        return Double.parseDouble(v);
    }

    static double numOr(JsonObject o, String name, double dflt) {
        return str(o, name).isEmpty() ? dflt : num(o, name);
    }

    static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static JsonArray arr(Object item) {
        JsonArray a = new JsonArray();
        if (item instanceof JsonElement) a.add((JsonElement) item); else a.add(String.valueOf(item));
        return a;
    }

    static String firstNonEmpty(String a, String b) {
        return a != null && !a.isEmpty() ? a : b == null ? "" : b;
    }

    private static JsonObject parseObject(String json) {
        JsonElement e = JsonParser.parseString(json);
        if (!e.isJsonObject()) throw new ApiError("request must be a JSON object");
        return e.getAsJsonObject();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    void log(String line) {
        calls.add(line);
        if (verbose) System.out.println(line);
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JsonObject loadData(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/stubs/backend/" + name + ".json")) {
            if (in != null) return parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        Path file = Paths.get("stubs/backend/src/stubs/backend/" + name + ".json");
        if (!Files.exists(file)) file = Paths.get("src/stubs/backend/" + name + ".json");
        return parseObject(Files.readString(file, StandardCharsets.UTF_8));
    }
}
