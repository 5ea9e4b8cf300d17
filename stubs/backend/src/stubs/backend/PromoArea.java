// Stand-in for the shop's backend server: promo actions, product sets, full-screen promos, likes and recipes
// (see BackendServer).
package stubs.backend;

import static stubs.backend.BackendServer.get;
import static stubs.backend.BackendServer.goodsItem;
import static stubs.backend.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** PromoactionSearch, PromoactionParticipate, cartSetAdd, fullscreenGetList, fullscreenMarkWatched, likedItemAdd,
 *  likedItemDelete, RecipeSearch and CartChangeRecipe over promo.json (and data.json's promo actions and goods). */
final class PromoArea implements Area {
    private static final String AUTH_REQUIRED = "Необходима авторизация";

    private final BackendServer server;
    private final JsonObject seed;
    /** Full-screen promos already shown on a device (session). */
    private final Map<BackendServer.Session, Set<String>> watched = new HashMap<>();
    /** Liked goods per user (phone), or per session for a guest. */
    private final Map<Object, Set<String>> liked = new HashMap<>();
    /** Promo actions each user (phone) takes part in. */
    private final Map<String, Set<String>> participants = new HashMap<>();

    PromoArea(BackendServer server) {
        this.server = server;
        this.seed = server.areaData("promo");
    }

    @Override
    public JsonObject call(String method, JsonObject b, BackendServer.Session s) {
        switch (method.toLowerCase()) {
            case "promoactionsearch": return promoactions(b, s);
            case "promoactionparticipate": {
                String id = str(b, "Id");
                if (s.user == null) throw new BackendServer.ApiError(AUTH_REQUIRED);
                if (promo(id) == null) throw new BackendServer.ApiError("Акция не найдена");
                participants.computeIfAbsent(phone(s), k -> new HashSet<>()).add(id);
                return new JsonObject();
            }
            case "cartsetadd": {
                JsonObject set = set(str(b, "SetId"));
                if (set == null) throw new BackendServer.ApiError("Набор не найден");
                for (JsonElement id : set.getAsJsonArray("Goods")) s.cart.merge(id.getAsString(), 1, Integer::sum);
                return server.cartList(s);
            }
            case "fullscreengetlist": return fullScreens(str(b, "event"), s);
            case "fullscreenmarkwatched": {
                String id = str(b, "bannerId");
                if (!fullScreenIds().contains(id)) throw new BackendServer.ApiError("unknown full screen " + id);
                watched.computeIfAbsent(s, k -> new HashSet<>()).add(id);
                JsonObject out = new JsonObject();
                out.addProperty("success", true);
                return out;
            }
            case "likeditemadd": {
                String id = server.goods(str(b, "Id")).get("Id").getAsString();
                if (!server.goods(id).has("OldPrice")) throw new BackendServer.ApiError("Товар без скидки");
                Set<String> mine = likes(s);
                mine.remove(str(b, "DeleteId"));
                mine.add(id);
                return new JsonObject();
            }
            case "likeditemdelete":
                likes(s).remove(str(b, "DeleteId"));
                return new JsonObject();
            case "recipesearch": return recipes(b, s);
            case "cartchangerecipe": {
                JsonObject recipe = recipe(str(b, "RecipeId"));
                if (recipe == null) throw new BackendServer.ApiError("Рецепт не найден");
                for (JsonElement e : recipe.getAsJsonArray("Ingredients")) {
                    String id = e.getAsJsonObject().get("GoodsItemId").getAsString();
                    if (server.goods(id).get("Stock").getAsInt() > 0) s.cart.merge(id, 1, Integer::sum);
                }
                return server.cartList(s);
            }
            default: return null;
        }
    }

    /** The heart of a goods card: discounted goods can be liked; IsLiked from this user's likes. */
    JsonObject withLike(JsonObject item, BackendServer.Session s) {
        item.addProperty("AbleAddLiked", server.goods(item.get("Id").getAsString()).has("OldPrice"));
        item.addProperty("IsLiked", likes(s).contains(item.get("Id").getAsString()));
        return item;
    }

    private Set<String> likes(BackendServer.Session s) {
        return liked.computeIfAbsent(s.user == null ? s : phone(s), k -> new LinkedHashSet<>());
    }

    private static String phone(BackendServer.Session s) {
        return s.user.get("Phone").getAsString();
    }

    // ---------------------------------------------------------------- promo actions and sets

    /** data.json's promo actions, then promo.json's. */
    private List<JsonObject> allPromos() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : server.data.getAsJsonArray("promoactions")) all.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("promoactions")) all.add(e.getAsJsonObject());
        return all;
    }

    private JsonObject promo(String id) {
        for (JsonObject p : allPromos()) if (p.get("Id").getAsString().equals(id)) return p;
        return null;
    }

    private JsonObject details(String id) {
        JsonObject d = seed.getAsJsonObject("details").getAsJsonObject(id);
        return d == null ? new JsonObject() : d;
    }

    private static JsonArray list(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private JsonObject promoactions(JsonObject b, BackendServer.Session s) {
        String id = str(b, "Id");
        JsonObject ret = get(b, "Return") != null && get(b, "Return").isJsonObject() ? get(b, "Return").getAsJsonObject() : new JsonObject();
        JsonArray promos = new JsonArray(), categories = new JsonArray(), goodsList = new JsonArray(), goodsItems = new JsonArray();
        JsonArray sets = new JsonArray(), setGoods = new JsonArray(), setItems = new JsonArray();
        for (JsonObject p : allPromos()) {
            String pid = p.get("Id").getAsString();
            if (!id.isEmpty() && !id.equals(pid)) continue;
            JsonObject d = details(pid);
            JsonObject out = p.deepCopy();
            if (d.has("Rules")) out.add("Rules", d.get("Rules"));
            if (d.has("ShowParticipateButton")) out.add("ShowParticipateButton", d.get("ShowParticipateButton"));
            boolean participant = s.user != null && participants.getOrDefault(phone(s), Set.of()).contains(pid);
            out.addProperty("IsParticipant", participant ? 1 : 0);
            out.addProperty("GoodsCount", list(d, "Goods").size());
            promos.add(out);
            int position = 0;
            for (JsonElement c : list(d, "Categories")) {
                JsonObject cat = c.getAsJsonObject().deepCopy();
                cat.addProperty("PromoactionId", Integer.parseInt(pid));
                cat.addProperty("Position", ++position);
                cat.addProperty("ParentId", 0);
                int count = 0;
                for (JsonElement g : list(d, "Goods")) count += str(g.getAsJsonObject(), "CategoryId").equals(cat.get("Id").getAsString()) ? 1 : 0;
                cat.addProperty("GoodsCount", count);
                categories.add(cat);
            }
            position = 0;
            for (JsonElement g : list(d, "Goods")) {
                JsonObject goods = server.goods(g.getAsJsonObject().get("GoodsItemId").getAsString());
                JsonObject pg = new JsonObject();
                pg.addProperty("Id", goodsList.size() + 1);
                pg.addProperty("Position", ++position);
                pg.addProperty("PromoactionId", Integer.parseInt(pid));
                pg.add("GoodsItemId", goods.get("Id"));
                pg.addProperty("PromoactionCategoryId", str(g.getAsJsonObject(), "CategoryId"));
                pg.add("OldPrice", goods.has("OldPrice") ? goods.get("OldPrice") : goods.get("Price"));
                goodsList.add(pg);
                goodsItems.add(goodsItem(goods, s));
            }
            for (JsonElement e : list(d, "Sets")) {
                JsonObject set = e.getAsJsonObject();
                BigDecimal total = BigDecimal.ZERO, old = BigDecimal.ZERO;
                for (JsonElement gid : set.getAsJsonArray("Goods")) {
                    JsonObject goods = server.goods(gid.getAsString());
                    total = total.add(new BigDecimal(goods.get("Price").getAsString()));
                    old = old.add(new BigDecimal((goods.has("OldPrice") ? goods.get("OldPrice") : goods.get("Price")).getAsString()));
                    JsonObject map = new JsonObject();
                    map.addProperty("Id", String.valueOf(setGoods.size() + 1));
                    map.add("SetId", set.get("Id"));
                    map.add("GoodsItemId", goods.get("Id"));
                    map.addProperty("Position", String.valueOf(setGoods.size() + 1));
                    setGoods.add(map);
                    setItems.add(goodsItem(goods, s));
                }
                JsonObject out2 = new JsonObject();
                out2.add("Id", set.get("Id"));
                out2.add("Title", set.get("Title"));
                out2.addProperty("GoodsCount", set.getAsJsonArray("Goods").size());
                out2.addProperty("TotalCost", total);
                out2.addProperty("TotalOldPrice", old);
                sets.add(out2);
            }
        }
        JsonObject out = new JsonObject();
        out.add("PromoactionList", promos);
        out.add("PromoactionCategoryList", flag(ret, "PromoactionCategoryList") ? categories : new JsonArray());
        out.add("PromoactionGoodsList", flag(ret, "PromoactionGoodsList") ? goodsList : new JsonArray());
        out.add("PromoactionGoodsItemList", flag(ret, "PromoactionGoodsItemList") ? goodsItems : new JsonArray());
        boolean withSets = flag(ret, "SetList");
        out.add("SetList", withSets ? sets : new JsonArray());
        out.add("SetGoodsList", withSets ? setGoods : new JsonArray());
        out.add("SetGoodsItemList", withSets ? setItems : new JsonArray());
        return out;
    }

    private JsonObject set(String id) {
        for (JsonObject p : allPromos()) {
            for (JsonElement e : list(details(p.get("Id").getAsString()), "Sets")) {
                if (e.getAsJsonObject().get("Id").getAsString().equals(id)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean flag(JsonObject o, String name) {
        String v = str(o, name);
        return v.equals("true") || v.equals("1");
    }

    // ---------------------------------------------------------------- full-screen promos

    /** The first campaign of the event with the screens this device has not seen yet. */
    private JsonObject fullScreens(String event, BackendServer.Session s) {
        JsonObject out = new JsonObject();
        out.addProperty("id", 0);
        out.addProperty("isCancellable", true);
        out.add("fullScreens", new JsonArray());
        for (JsonElement e : seed.getAsJsonArray("fullScreens")) {
            JsonObject campaign = e.getAsJsonObject();
            if (!campaign.get("event").getAsString().equals(event)) continue;
            JsonArray screens = new JsonArray();
            for (JsonElement f : campaign.getAsJsonArray("fullScreens")) {
                if (!watched.getOrDefault(s, Set.of()).contains(f.getAsJsonObject().get("id").getAsString())) screens.add(f.deepCopy());
            }
            if (screens.size() == 0) continue;
            out = campaign.deepCopy();
            out.remove("event");
            out.add("fullScreens", screens);
            break;
        }
        return out;
    }

    private Set<String> fullScreenIds() {
        Set<String> ids = new HashSet<>();
        for (JsonElement e : seed.getAsJsonArray("fullScreens")) {
            for (JsonElement f : e.getAsJsonObject().getAsJsonArray("fullScreens")) ids.add(f.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

    // ---------------------------------------------------------------- recipes

    private JsonObject recipe(String id) {
        for (JsonElement e : seed.getAsJsonArray("recipes")) if (e.getAsJsonObject().get("Id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** One recipe by Id (with what Return asks for), or a page (Offset, Count) of a category's recipes (0: all). */
    private JsonObject recipes(JsonObject b, BackendServer.Session s) {
        String id = str(b, "Id"), category = str(b, "CategoryId");
        JsonObject ret = get(b, "Return") != null && get(b, "Return").isJsonObject() ? get(b, "Return").getAsJsonObject() : new JsonObject();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("recipes")) {
            JsonObject r = e.getAsJsonObject();
            if (!id.isEmpty() && !id.equals(r.get("Id").getAsString())) continue;
            if (id.isEmpty() && !category.isEmpty() && !category.equals("0") && !category.equals(r.get("CategoryId").getAsString())) continue;
            found.add(r);
        }
        int offset = str(b, "Offset").isEmpty() ? 0 : Integer.parseInt(str(b, "Offset"));
        int count = str(b, "Count").isEmpty() || str(b, "Count").equals("0") ? found.size() : Integer.parseInt(str(b, "Count"));
        JsonArray recipes = new JsonArray(), cooking = new JsonArray(), ingredients = new JsonArray(), marking = new JsonArray(), goods = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + count); i++) {
            JsonObject r = found.get(i);
            JsonObject out = new JsonObject();
            for (String key : new String[]{"Id", "Name", "Description", "Complexity", "NumberPersons", "Image"}) out.add(key, r.get(key));
            recipes.add(out);
            int position = 0;
            for (JsonElement step : r.getAsJsonArray("Steps")) {
                JsonObject c = new JsonObject();
                c.addProperty("Id", r.get("Id").getAsString() + "-" + (++position));
                c.addProperty("Position", position);
                c.addProperty("RecipeId", r.get("Id").getAsInt());
                c.add("Description", step);
                cooking.add(c);
            }
            position = 0;
            for (JsonElement e : r.getAsJsonArray("Ingredients")) {
                JsonObject ing = e.getAsJsonObject(), o = new JsonObject();
                String ingId = r.get("Id").getAsString() + "-" + (++position);
                o.addProperty("Id", ingId);
                o.addProperty("Position", position);
                o.add("RecipeId", r.get("Id"));
                for (String key : new String[]{"Name", "HowMany", "HowManyUnit"}) o.add(key, ing.get(key));
                ingredients.add(o);
                JsonObject m = new JsonObject();
                m.addProperty("Id", ingId);
                m.addProperty("RecipeIngredientId", ingId);
                m.add("GoodsItemId", ing.get("GoodsItemId"));
                m.addProperty("IsMain", "1");
                marking.add(m);
                goods.add(goodsItem(server.goods(ing.get("GoodsItemId").getAsString()), s));
            }
        }
        JsonObject out = new JsonObject();
        out.add("RecipeList", recipes);
        out.add("RecipeCookingList", flag(ret, "Cooking") ? cooking : new JsonArray());
        out.add("RecipeIngredientList", flag(ret, "Ingredient") ? ingredients : new JsonArray());
        out.add("RecipeIngredientMarkingList", flag(ret, "Ingredient") ? marking : new JsonArray());
        out.add("GoodsItemList", flag(ret, "Goods") ? goods : new JsonArray());
        out.add("Category", seed.getAsJsonArray("recipeCategories").deepCopy());
        return out;
    }
}
