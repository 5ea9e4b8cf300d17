/*
 * Gson wrapper for the AreaPointList array of AreaDeliveryPoint entries.
 */
package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName

data class AreaPointList(
        @SerializedName("AreaPointList") val areaPointList: List<AreaDeliveryPoint>
)
