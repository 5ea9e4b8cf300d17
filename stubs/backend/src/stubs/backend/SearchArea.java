// Stand-in for the shop's backend server: search hints, shopping-list search and scan history (see BackendServer).
package stubs.backend;

import static stubs.backend.BackendServer.goodsItem;
import static stubs.backend.BackendServer.now;
import static stubs.backend.BackendServer.obj;
import static stubs.backend.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** SearchHintSearch (the searcher's past queries, categories and goods whose names hold the text),
 *  GoodsItemMultiSearch (GoodsItemSearch by text per line), ScanHistoryAdd and ScanHistorySearch. Past queries
 *  and scans are kept per user (by phone) when logged in, else per session; search.json seeds the known user's. */
final class SearchArea implements Area {
    private static final int HINT_LIMIT = 10;

    private final BackendServer server;
    private final GoodsArea goods;
    /** Newest first, keyed by the user's phone or by the guest's Session. */
    private final Map<Object, List<String>> queries = new HashMap<>();
    private final Map<Object, List<JsonObject>> scans = new HashMap<>();
    private int nextScanId = 1;

    SearchArea(BackendServer server) {
        this.server = server;
        this.goods = new GoodsArea(server);
        JsonObject seed = server.areaData("search");
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("pastQueries").entrySet()) {
            for (JsonElement q : e.getValue().getAsJsonArray()) list(queries, e.getKey()).add(q.getAsString());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("scanHistory").entrySet()) {
            for (JsonElement g : e.getValue().getAsJsonArray()) {
                JsonObject scan = g.getAsJsonObject();
                list(scans, e.getKey()).add(scanItem(str(scan, "GoodsItemId"), str(scan, "Created")));
            }
        }
    }

    @Override
    public JsonObject call(String method, JsonObject b, BackendServer.Session s) {
        switch (method.toLowerCase()) {
            case "goodsitemsearch":
                // a text search's first page is a query the searcher made; GoodsArea answers it
                if (!str(b, "Text").trim().isEmpty() && str(b, "Offset").matches("0?")) remember(s, str(b, "Text").trim());
                // Count "0" asks for every match (the app's barcode lookup sends it); GoodsArea takes a Count as the page size
                if (str(b, "Count").equals("0")) b.remove("Count");
                return null;
            case "searchhintsearch": return hints(str(b, "Text").trim().toLowerCase(), s);
            case "goodsitemmultisearch": return multiSearch(str(b, "Query"), s);
            case "scanhistoryadd": {
                String id = server.goods(str(b, "GoodsItemId")).get("Id").getAsString();
                List<JsonObject> history = list(scans, key(s));
                history.removeIf(scan -> str(scan, "GoodsItemId").equals(id));
                history.add(0, scanItem(id, now()));
                return new JsonObject();
            }
            case "scanhistorysearch": {
                JsonArray items = new JsonArray(), list = new JsonArray();
                for (JsonObject scan : list(scans, key(s))) {
                    items.add(scan.deepCopy());
                    list.add(goodsItem(server.goods(str(scan, "GoodsItemId")), s));
                }
                JsonObject out = obj("ScanHistoryItemList", items);
                out.add("GoodsItemList", list);
                return out;
            }
            default: return null;
        }
    }

    /** Past queries first (newest first), then categories, then goods, each holding the text; Count is what a
     *  search for the hint finds (for a category, the goods in it). */
    private JsonObject hints(String text, BackendServer.Session s) {
        Map<String, JsonObject> hints = new LinkedHashMap<>();
        JsonArray categoryHints = new JsonArray(), goodsHints = new JsonArray();
        if (!text.isEmpty()) {
            for (String q : list(queries, key(s))) {
                if (q.toLowerCase().contains(text)) hint(hints, q, byText(q).size());
            }
            for (JsonObject c : categories(server.data.getAsJsonArray("categories"), new ArrayList<>())) {
                if (!c.get("Name").getAsString().toLowerCase().contains(text)) continue;
                hint(hints, c.get("Name").getAsString(), goods.search(obj("GoodsCategoryId", c.get("Id"))).size());
                JsonObject ch = new JsonObject();
                ch.add("Id", c.get("Id"));
                ch.add("Name", c.get("Name"));
                ch.add("ImageUrl", c.get("ImageUrl"));
                categoryHints.add(ch);
            }
            for (JsonObject g : byText(text)) {
                hint(hints, g.get("Name").getAsString(), 1);
                goodsHints.add(goodsItem(g, s));
            }
        }
        JsonArray list = new JsonArray();
        hints.values().stream().limit(HINT_LIMIT).forEach(list::add);
        JsonObject out = obj("SearchHintList", list);
        out.add("GoodsItemList", goodsHints);
        out.add("CategoryHintList", categoryHints);
        return out;
    }

    private static void hint(Map<String, JsonObject> hints, String text, int count) {
        JsonObject h = new JsonObject();
        h.addProperty("Text", text);
        h.addProperty("Count", String.valueOf(count));
        hints.putIfAbsent(text.toLowerCase(), h);
    }

    /** One GoodsList entry per line of the query, split where the app splits it (a comma and a space). */
    private JsonObject multiSearch(String query, BackendServer.Session s) {
        JsonArray list = new JsonArray();
        for (String line : query.split("\\s*,\\s+")) {
            if (line.trim().isEmpty()) continue;
            remember(s, line.trim());
            JsonArray found = new JsonArray();
            for (JsonObject g : byText(line.trim())) found.add(goodsItem(g, s));
            JsonObject entry = new JsonObject();
            entry.addProperty("Query", line.trim());
            entry.add("GoodsItemList", found);
            list.add(entry);
        }
        return obj("GoodsList", list);
    }

    /** The goods that GoodsItemSearch finds for the text (in stock, any category). */
    private List<JsonObject> byText(String text) {
        JsonObject search = new JsonObject();
        search.addProperty("Text", text);
        return goods.search(search);
    }

    private void remember(BackendServer.Session s, String query) {
        List<String> past = list(queries, key(s));
        past.removeIf(q -> q.equalsIgnoreCase(query));
        past.add(0, query);
    }

    private JsonObject scanItem(String goodsId, String created) {
        JsonObject scan = new JsonObject();
        scan.addProperty("Id", nextScanId++);
        scan.addProperty("GoodsItemId", goodsId);
        scan.addProperty("Created", created);
        return scan;
    }

    private static Object key(BackendServer.Session s) {
        return s.user != null ? s.user.get("Phone").getAsString() : s;
    }

    private static <T> List<T> list(Map<Object, List<T>> lists, Object key) {
        return lists.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private static List<JsonObject> categories(JsonArray cats, List<JsonObject> out) {
        for (JsonElement e : cats) {
            out.add(e.getAsJsonObject());
            if (e.getAsJsonObject().has("Children")) categories(e.getAsJsonObject().getAsJsonArray("Children"), out);
        }
        return out;
    }
}
