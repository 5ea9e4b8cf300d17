/*
 * Maps one JSON point linked to an area by AreaId, and keeps the coordinates as received strings
 * rather than numbers.
 */
package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName

data class AreaDeliveryPoint(
        @SerializedName("Id") val id: String,
        @SerializedName("AreaId") val areaId: String,
        @SerializedName("Longitude") val longitude: String,
        @SerializedName("Latitude") val latitude: String
)
