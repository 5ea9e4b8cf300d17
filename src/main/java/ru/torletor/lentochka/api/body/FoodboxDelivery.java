/*
 * Serializable pair of a terminal id and its display title.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;

public class FoodboxDelivery implements Serializable {
    public String TerminalId;
    public String Title;
}
