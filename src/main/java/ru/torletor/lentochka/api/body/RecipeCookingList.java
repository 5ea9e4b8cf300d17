/*
 * One cooking step of a recipe, with id, position, recipe id, text and image. The constructor sets
 * only the id and the description.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;

public class RecipeCookingList implements Serializable {
    private static final long serialVersionUID = -4262044565511280309L;


    public String Id;
    public int Position;
    public int RecipeId;
    public String Description;
    public String Image;

    public RecipeCookingList(String id,String Description) {
        this.Id = id;
        this.Description = Description;
    }
}
