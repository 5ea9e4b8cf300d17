/*
 * Serializable Gson model of a saved card: the bindingId key is read into id, and the other three
 * keys map to properties of the same name.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CreditCard(
        @SerializedName("bindingId") val id: String,
        @SerializedName("maskedPan") val maskedPan: String,
        @SerializedName("expiryDate") val expiryDate: String,
        @SerializedName("paymentSystem") val paymentSystem: String
) : Serializable
