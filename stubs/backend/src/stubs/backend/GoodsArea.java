// Stand-in for the shop's backend server: goods search (see BackendServer).
package stubs.backend;

import static stubs.backend.BackendServer.goodsItem;
import static stubs.backend.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** GoodsItemSearch over the goods of data.json: category (with its sub-categories), ids, text, barcode, flags,
 *  order presets and paging by Offset/Count. */
final class GoodsArea implements Area {
    private final BackendServer server;

    GoodsArea(BackendServer server) {
        this.server = server;
    }

    @Override
    public JsonObject call(String method, JsonObject b, BackendServer.Session s) {
        if (!method.equalsIgnoreCase("GoodsItemSearch")) return null;
        List<JsonObject> found = search(b);
        int offset = str(b, "Offset").isEmpty() ? 0 : Integer.parseInt(str(b, "Offset"));
        int count = str(b, "Count").isEmpty() ? found.size() : Integer.parseInt(str(b, "Count"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + count); i++) page.add(goodsItem(found.get(i), s));
        JsonObject out = new JsonObject();
        out.add("GoodsItemList", page);
        out.add("SuggestsGoods", new JsonArray());
        out.add("GoodsCategoryList", new JsonArray());
        out.add("GoodsPropertyList", new JsonArray());
        out.add("GoodsPropertyValueList", new JsonArray());
        out.addProperty("TotalCount", found.size());
        return out;
    }

    /** The goods that match every criterion the request sends, in its OrderPreset's order. */
    List<JsonObject> search(JsonObject b) {
        List<String> ids = str(b, "Id").isEmpty() ? null : Arrays.asList(str(b, "Id").split("\\s*,\\s*"));
        String category = str(b, "GoodsCategoryId"), text = str(b, "Text").toLowerCase().trim(), barcode = str(b, "Barcode");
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
            if (!flag(b, "IgnoreStock") && g.get("Stock").getAsInt() <= 0 && ids == null && barcode.isEmpty()) continue;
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
