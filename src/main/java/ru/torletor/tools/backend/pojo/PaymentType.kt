/*
 * Gson-mapped payment option built from capitalized JSON keys; "Bindings" maps to assignedCards, a
 * nullable var, so the card list can be absent or replaced after parsing.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PaymentType(@SerializedName("Id") val id: String,
                       @SerializedName("Name") val name: String,
                       @SerializedName("Active") val isActive: Boolean,
                       @SerializedName("PriceLimit") val priceLimit: Double,
                       @SerializedName("Description") val description: String,
                       @SerializedName("Bindings") var assignedCards: List<CreditCard>?): Serializable
