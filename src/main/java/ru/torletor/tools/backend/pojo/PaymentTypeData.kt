/*
 * Pairs a payment type id with a card id taken from "bindingId"; either may be null.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PaymentTypeData(@SerializedName("typeId") val typeId: String?,
                           @SerializedName("bindingId") val cardId: String?): Serializable
