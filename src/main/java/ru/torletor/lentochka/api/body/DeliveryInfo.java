/*
 * Holds delivery settings as plain fields with no logic; every field is a primitive, so it reads
 * as zero or false until set.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;

public class DeliveryInfo implements Serializable {

    public int Cost;
    public boolean TerminalsAvailable;
    public float Dimensions;
    public int Weight;
    public int MinOrder;
    public int MinCostClusterDelivery;
    public int MinCostBasket;
    public int MinCostDeliveryForFoodbox;
    public int FreeDeliveryCost;

}
