/*
 * Holds references, each with its own list of sale units. Reference is a non-static inner class,
 * so each instance belongs to an outer list.
 */
package ru.torletor.lentochka.api.body;

import java.util.ArrayList;

public class SaleUnitList {

    public ArrayList<Reference> ReferenceList = new ArrayList<>();

    public class Reference {
        public ArrayList<SaleUnit> Items = new ArrayList<>();
       
    }
}
