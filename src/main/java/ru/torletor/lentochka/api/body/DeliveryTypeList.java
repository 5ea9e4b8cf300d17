/*
 * Holds the available delivery types and the last used address, terminal and pickup ids, each
 * defaulting to "0" when the response omits it.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;
import java.util.ArrayList;

public class DeliveryTypeList implements Serializable {
    public ArrayList<DeliveryType> DeliveryTypeList = new ArrayList<>();
    public String LastAddressId = "0";
    public String LastTerminalId = "0";
    public String LastPickupId = "0";
}
