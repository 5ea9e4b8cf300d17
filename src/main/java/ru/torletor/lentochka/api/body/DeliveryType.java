/*
 * Serializable holder for one delivery type, with every field kept as a string.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;

public class DeliveryType implements Serializable {
    public String Name;
    public String Id;
    public String Title;
    public String Enabled;
}
