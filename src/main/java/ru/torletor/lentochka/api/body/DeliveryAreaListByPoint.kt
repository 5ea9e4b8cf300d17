/*
 * Holds the areas and intervals found for a point, decoded by Gson, and checks the areas for
 * day-to-day delivery.
 */
package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DeliveryAreaListByPoint(
    @SerializedName("AreaList")
    val areaList: List<Area>,
    @SerializedName("IntervalList")
    val intervalList: List<Interval>
) : Serializable {
    /**
     * Returns true at the first area whose id is one of three fixed ids. Returns false when none
     * match or the list is empty.
     */
    fun isDayToDayDeliveryAvailable(): Boolean? {
        for (area: Area in this.areaList) {
            if (area.id == "696") {
                return true
            }
            if (area.id == "2205") {
                return true
            }
            if (area.id == "2171") {
                return true
            }
        }
        return false
    }
}
