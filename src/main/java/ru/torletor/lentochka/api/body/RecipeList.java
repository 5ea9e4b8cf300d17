/*
 * Carries recipe data: recipes, cooking steps, ingredients, ingredient-to-goods links, goods items
 * and recipe categories. Recipe turns a complexity code into a Russian word, and CategoryRecipe
 * exposes its id and name through CategoryInterface.
 */
package ru.torletor.lentochka.api.body;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RecipeList {
    public ArrayList<Recipe> RecipeList = new ArrayList<>();
    public ArrayList<RecipeCookingList> RecipeCookingList = new ArrayList<>();
    public ArrayList<RecipeIngredientList> RecipeIngredientList = new ArrayList<>();
    @SerializedName("RecipeIngredientMarkingList")
    public ArrayList<RecipeIngredientMarkingList> RecipeIngredientMarkingList = new ArrayList<>();
    @SerializedName("GoodsItemList")
    public ArrayList<GoodsItem> GoodsItemList = new ArrayList<>();
    /**
     * Gson reads the JSON key "Category" into this field, whatever the field's own spelling.
     */
    @SerializedName("Category")
    public ArrayList<CategoryRecipe> Сategory = new ArrayList<>();




    /**
     * Puts a category with Id 0 and the name "Все" at index 0 by setting the package-private
     * fields directly. Sort stays null, and each call adds another entry.
     */
    public void addAllCategoriesToBeginning() {

        CategoryRecipe khlebCategory = new CategoryRecipe();
        khlebCategory.Id = 0;
        khlebCategory.Category = "Все";

        this.Сategory.add(0, khlebCategory);
    }


    public static class Recipe implements Serializable {
        private static final long serialVersionUID = -3325018828798719018L;

        public String Id;



        public String Name;
        public String Description;
        public String Complexity;

        /**
         * Maps the codes "1", "2" and "3" to Russian words for low, medium and high; any other
         * code gives an empty string. Complexity must be non-null, since equals is called on it.
         */
        public String getComplexity() {

            if (Complexity.equals("1")){
                return "низкая";
            }else if(Complexity.equals("2")){
                return "средняя";
            }else if(Complexity.equals("3")){
                return "высокая";
            }

            return "";
        }

        public String NumberPersons;
        public String Image;

        public boolean isEmpty;

        public Recipe(boolean isEmpty, String Id) {
            this.isEmpty = isEmpty;
            this.Id = Id;
        }
    }


        /**
         * The fields are package-private; Gson fills them from the keys named in SerializedName.
         */
        public static class CategoryRecipe implements CategoryInterface, Serializable {

            @SerializedName("Id")
             int Id;
            @SerializedName("Category")
             String Category;
            @SerializedName("Sort")
             String Sort;

            public int getId() {
                return Id;
            }

            public void setId(int Id) {
                this.Id = Id;
            }



            public String getName() {
                return Category;
            }

            /**
             * Always returns null, because this category type has no image field.
             */
            public String getImageUrl() {
                return null;
            }

        }
}
