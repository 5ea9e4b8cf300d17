/*
 * Holds the express and planned delivery interval lists that Gson reads from the
 * DeliveryIntervalList and DeliveryPlannedIntervalList keys, plus whether the cart holds alcohol.
 */
package ru.torletor.lentochka.api.body;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DeliveryIntervalList implements Serializable {

    @SerializedName("DeliveryIntervalList") public ArrayList<DeliveryInterval> expressDeliveryIntervals = new ArrayList<>();
    @SerializedName("DeliveryPlannedIntervalList") public ArrayList<DeliveryInterval> plannedDeliveryIntervals = new ArrayList<>();
    @SerializedName("CartHasAlcohol") public boolean CartHasAlcohol;
}
