/*
 * A sale unit with id, full name and short name, all kept as strings.
 */
package ru.torletor.lentochka.api.body;

public class SaleUnit {

    public String Id;
    public String Name;
    public String Short;
}
