/*
 * Ties a recipe ingredient id to a goods item id, with IsMain kept as a string. The constructor
 * sets only the id.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;

public class RecipeIngredientMarkingList implements Serializable {
    private static final long serialVersionUID = 4107650575706217011L;


    public String Id;
    public String RecipeIngredientId;
    public String GoodsItemId;
    public String IsMain;

    public RecipeIngredientMarkingList(String Id) {
        this.Id = Id;
        
    }
}
