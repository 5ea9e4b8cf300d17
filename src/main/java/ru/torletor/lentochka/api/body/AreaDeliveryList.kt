/*
 * Wraps the AreaDeliveryList JSON array; getArea scans it in order and returns the first Area with
 * an equal id, or null.
 */
package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AreaDeliveryList(

        @SerializedName("AreaDeliveryList") val areaDeliveryList: List<Area>
) : Serializable {

    fun getArea(id: String): Area? {
        for (area in areaDeliveryList) {
            if (id == area.id) return area
        }
        return null
    }

}
