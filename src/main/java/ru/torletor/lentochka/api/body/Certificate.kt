/*
 * Holds one certificate record read by Gson, with each val bound to its capitalized JSON key. All
 * fields are read-only, and Serializable lets a record go through Java serialization, including
 * its two ArrayList fields.
 */
package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * No field is nullable or has a default, so every one must be passed when a certificate is built
 * in Kotlin.
 */
data class Certificate(
    @SerializedName("Id") val id: String,
    @SerializedName("Title") val title: String,
    @SerializedName("Alias") val Alias: String,
    @SerializedName("Comment") val comment: String,
    @SerializedName("TotalPerson") val TotalPerson: String,
    @SerializedName("Description") val description: String,
    @SerializedName("Banner") val banner: String,
    @SerializedName("BannerMini") val BannerMini: String,
    @SerializedName("CloseIsWhite") val CloseIsWhite: Boolean,
    @SerializedName("ServiceDesc") val serviceDesc: String,
    @SerializedName("All") val All: Int,
    @SerializedName("Sent") val Sent: Int,
    @SerializedName("Used") val Used: Int,
    @SerializedName("PromoactionId") val promoactionId: String,
    @SerializedName("Selected") val selected: Boolean,
    @SerializedName("ReadOnly") val readOnly: Boolean,
    @SerializedName("AddressList") val AddressList: ArrayList<String>,
    @SerializedName("ServiceList") val serviceList: ArrayList<String>
) : Serializable
