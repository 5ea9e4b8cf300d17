/*
 * Request body for a recipe search by Id or CategoryId, with Offset and Count paging. Return flags
 * choose whether cooking steps, ingredients and goods come back.
 */
package ru.torletor.lentochka.api.body.request;

public class RecipeSearch {
    public String Id;
    public Return Return;
    public int CategoryId;
    public int Offset;
    public int Count;

    public RecipeSearch(String id, int categoryId, boolean returnCooking, boolean returnIngredient,
                        boolean returnGoods, int count, int offset) {
        this.Id = id;
        this.CategoryId = categoryId;
        this.Offset = offset;
        this.Count = count;
        this.Return = new Return(returnCooking, returnIngredient, returnGoods);
    }

    /**
     * A non-static inner class, so it is created through the enclosing RecipeSearch, as the
     * constructor does.
     */
    public class Return {
        public boolean Cooking;
        public boolean Ingredient;
        public boolean Goods;
        /**
         * The constructor never sets Comments or BestRecipes, so they stay false unless the fields
         * are assigned directly.
         */
        public boolean Comments;
        public boolean BestRecipes;

        public Return(boolean returnCooking, boolean returnIngredient, boolean returnGoods) {
            this.Cooking = returnCooking;
            this.Ingredient = returnIngredient;
            this.Goods = returnGoods;
        }
    }
}
