package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every field is read-only and is read from the exact JSON key in its SerializedName. Java
 * serialization of a certificate also writes its two ArrayList fields, which works because String
 * is serializable.
 */
data class Certificate(
    @SerializedName("Id") val Id: String,
    @SerializedName("Title") val Title: String,
    @SerializedName("Alias") val Alias: String,
    @SerializedName("Comment") val Comment: String,
    @SerializedName("TotalPerson") val TotalPerson: String,
    @SerializedName("Description") val Description: String,
    @SerializedName("Banner") val Banner: String,
    @SerializedName("BannerMini") val BannerMini: String,
    @SerializedName("CloseIsWhite") val CloseIsWhite: Boolean,
    @SerializedName("ServiceDesc") val ServiceDesc: String,
    @SerializedName("All") val All: Int,
    @SerializedName("Sent") val Sent: Int,
    @SerializedName("Used") val Used: Int,
    @SerializedName("PromoactionId") val PromoactionId: String,
    @SerializedName("Selected") val Selected: Boolean,
    @SerializedName("ReadOnly") val ReadOnly: Boolean,
    @SerializedName("AddressList") val AddressList: ArrayList<String>,
    @SerializedName("ServiceList") val ServiceList: ArrayList<String>
) : Serializable
