/*
 * Serializable Gson reply carrying item-count and weight limits; limitsOk compares the current
 * values with the maxima, parsing the weights from decimal strings.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class OrderUpdateGetLimitResponseBody(
        @SerializedName("maxItemCount") val maxItemCount: Int,
        @SerializedName("itemCount") val itemCount: Int,
        @SerializedName("maxOrderWeight") val maxOrderWeight: String,
        @SerializedName("orderWeight") val orderWeight: String
) : Serializable {
    /**
     * Returns true only when the item count is within its maximum and the weight is within its
     * maximum; equality passes. For example, max 10 and count 10 with max weight "15.0" and weight
     * "14.5" gives true.
     */
    fun limitsOk(): Boolean {
        val remainingItems = maxItemCount - itemCount
        val orderWeightValue = orderWeight.toDouble()
        val maxOrderWeightValue = maxOrderWeight.toDouble()
        return remainingItems >= 0 && maxOrderWeightValue >= orderWeightValue
    }
}
