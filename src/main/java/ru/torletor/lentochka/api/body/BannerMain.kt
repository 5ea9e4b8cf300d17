/*
 * Describes one banner record as Gson reads it from JSON, with each property bound to its
 * capitalized JSON key by @SerializedName. The properties are mutable vars, and Serializable lets
 * a whole banner go through Java serialization.
 */
package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only RouteType and isSet have defaults, which apply when a banner is built in Kotlin without
 * them. Only the three target ids typed String? may hold null.
 */
data class BannerMain (
    @SerializedName("Id")
    var Id: Int,
    @SerializedName("Image")
    var image: String,
    @SerializedName("Href")
    var href: String,
    @SerializedName("Rating")
    var Rating: Int,
    @SerializedName("Title")
    var Title: String,
    @SerializedName("GoodsCategoryId")
    var goodsCategoryId: String?,
    @SerializedName("GoodsItemId")
    var goodsItemId: String?,
    @SerializedName("PromoactionId")
    var promoactionId: String?,
    @SerializedName("NewsMessageId")
    var NewsMessageId: String,
    @SerializedName("PromoactionLanding")
    var PromoactionLanding: String,
    @SerializedName("RouteType")
    var RouteType: String = "default",
    @SerializedName("IsSet")
    var isSet: Boolean = false
) : Serializable
