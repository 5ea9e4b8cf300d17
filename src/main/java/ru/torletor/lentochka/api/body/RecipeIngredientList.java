/*
 * One recipe ingredient, with its amount and unit kept as strings. The constructor sets only the
 * id and the name.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;

public class RecipeIngredientList implements Serializable ,Comparable {

    private static final long serialVersionUID = 5534351158104606821L;
    public String Id;
    public int Position;
    public String RecipeId;
    public String Name;
    public String HowMany;
    public String HowManyUnit;

    public RecipeIngredientList(String Id,String Name) {
        this.Id = Id;
        this.Name = Name;
    }

    /**
     * Returns other.Position minus this.Position, so sorting puts higher positions first: 7 comes
     * before 3. An argument of any other type throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {

        return ((RecipeIngredientList)o).Position -  this.Position;
    }
}
