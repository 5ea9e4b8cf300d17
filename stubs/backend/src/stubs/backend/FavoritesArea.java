// Stand-in for the shop's backend server: favorites and past purchases (see BackendServer).
package stubs.backend;

import static stubs.backend.BackendServer.arr;
import static stubs.backend.BackendServer.goodsItem;
import static stubs.backend.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** FavoriteCategorySearch, FavoriteItemAdd, FavoriteItemDelete and GoodsPastDelete per user (phone), seeded from
 *  favorites.json. Favorites sit in the user's main category; the goods' FavoriteCategoryId tells it (mark).
 *  Past purchases are the goods of the user's earlier orders, the latest bought first (pastPurchases narrows
 *  GoodsItemSearch's PastPurchases search to them). */
final class FavoritesArea implements Area {
    private static final String AUTH_REQUIRED = "Необходима авторизация";

    private final BackendServer server;
    private final JsonObject seed;
    /** Favorite goods ids per user (phone), in the order added. */
    private final Map<String, Set<String>> favorites = new HashMap<>();
    /** Past goods that each user (phone) removed from the list. */
    private final Map<String, Set<String>> removedPast = new HashMap<>();

    FavoritesArea(BackendServer server) {
        this.server = server;
        this.seed = server.areaData("favorites");
    }

    @Override
    public JsonObject call(String method, JsonObject b, BackendServer.Session s) {
        switch (method.toLowerCase()) {
            case "favoritecategorysearch": return categorySearch(b, s);
            case "favoriteitemadd": {
                String category = str(b, "FavoriteCategoryId");
                if (!category.equals("0") && !category.equals(mainId())) throw new BackendServer.ApiError("Список не найден");
                mine(s).add(server.goods(str(b, "GoodsItemId")).get("Id").getAsString());
                return new JsonObject();
            }
            case "favoriteitemdelete":
                mine(s).remove(str(b, "GoodsItemId"));
                return new JsonObject();
            case "goodspastdelete":
                user(s);
                removedPast.computeIfAbsent(phone(s), k -> new LinkedHashSet<>()).add(str(b, "GoodsItemId"));
                return new JsonObject();
            default: return null;
        }
    }

    /** The wire GoodsItem with its FavoriteCategoryId for this user: the main category's id when a favorite, else 0. */
    JsonObject mark(JsonObject item, BackendServer.Session s) {
        boolean favorite = s.user != null && mine(s).contains(item.get("Id").getAsString());
        item.addProperty("FavoriteCategoryId", favorite ? Integer.parseInt(mainId()) : 0);
        return item;
    }

    /** A GoodsItemSearch body asking for PastPurchases becomes a search of the user's past goods by their ids, the
     *  "last-standard" order being the latest bought first; other bodies stay. */
    JsonObject pastPurchases(JsonObject b, BackendServer.Session s) {
        String flag = str(b, "PastPurchases");
        if (!flag.equals("true") && !flag.equals("1")) return b;
        JsonObject out = b.deepCopy();
        // a user without past goods: an id that no goods has, so that nothing is found
        out.addProperty("Id", String.join(",", past(s)) + ",-");
        if (str(b, "OrderPreset").equals("last-standard")) out.addProperty("OrderPreset", "by-input-id");
        return out;
    }

    /** The goods of the user's earlier orders (favorites.json's "orders"), the latest order's first, each once. */
    List<String> past(BackendServer.Session s) {
        List<JsonObject> orders = new ArrayList<>();
        JsonElement seeded = seed.getAsJsonObject("orders").get(phone(user(s)));
        if (seeded != null) seeded.getAsJsonArray().forEach(o -> orders.add(o.getAsJsonObject()));
        orders.sort(Comparator.comparing((JsonObject o) -> o.get("Created").getAsString()).reversed());
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject o : orders) for (JsonElement id : o.getAsJsonArray("Goods")) ids.add(id.getAsString());
        ids.removeAll(removedPast.getOrDefault(phone(s), Set.of()));
        return new ArrayList<>(ids);
    }

    /** Without an Id: the main category with the user's favorite items; with the main category's Id: that category
     *  (it has no sub-lists). GoodsItemList and FavoriteItemList as the Return asks. */
    private JsonObject categorySearch(JsonObject b, BackendServer.Session s) {
        Set<String> goods = mine(s);
        String id = str(b, "Id");
        if (!id.isEmpty() && !id.equals(mainId())) throw new BackendServer.ApiError("Список не найден");
        JsonObject category = new JsonObject();
        category.addProperty("Id", Integer.parseInt(mainId()));
        category.addProperty("ParentId", 0);
        category.add("Title", seed.getAsJsonObject("mainCategory").get("Title"));
        category.addProperty("Level", 1);
        category.addProperty("ItemsCount", goods.size());
        JsonArray items = new JsonArray(), goodsList = new JsonArray();
        int n = 0;
        for (String g : goods) {
            JsonObject item = new JsonObject();
            item.addProperty("Id", ++n);
            item.addProperty("FavoriteCategoryId", Integer.parseInt(mainId()));
            item.addProperty("GoodsItemId", g);
            item.add("Title", server.goods(g).get("Name"));
            items.add(item);
            goodsList.add(mark(goodsItem(server.goods(g), s), s));
        }
        JsonElement ret = BackendServer.get(b, "Return");
        JsonObject r = ret != null && ret.isJsonObject() ? ret.getAsJsonObject() : new JsonObject();
        JsonObject out = new JsonObject();
        out.add("FavoriteCategoryList", arr(category));
        out.add("GoodsItemList", asked(r, "GoodsItem") ? goodsList : new JsonArray());
        out.add("FavoriteItemList", asked(r, "FavoriteItem") ? items : new JsonArray());
        return out;
    }

    private static boolean asked(JsonObject ret, String name) {
        String v = str(ret, name);
        return v.equals("true") || v.equals("1");
    }

    private String mainId() {
        return seed.getAsJsonObject("mainCategory").get("Id").getAsString();
    }

    /** The user's favorites, seeded from favorites.json on first use. */
    private Set<String> mine(BackendServer.Session s) {
        return favorites.computeIfAbsent(phone(user(s)), p -> {
            Set<String> ids = new LinkedHashSet<>();
            JsonElement seeded = seed.getAsJsonObject("favorites").get(p);
            if (seeded != null) seeded.getAsJsonArray().forEach(id -> ids.add(id.getAsString()));
            return ids;
        });
    }

    private static BackendServer.Session user(BackendServer.Session s) {
        if (s.user == null) throw new BackendServer.ApiError(AUTH_REQUIRED);
        return s;
    }

    private static String phone(BackendServer.Session s) {
        return s.user.get("Phone").getAsString();
    }
}
