/*
 * Gson model of the main-page response, Serializable as a whole. The three nested objects stay
 * null when their key is absent. The nine lists start empty, and because the class has a
 * no-argument constructor, Gson leaves a list empty when its key is missing.
 */
package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class MainPage : Serializable {
    @SerializedName("ClientVersionSupportCheck")
    var clientVersionSupportCheck: ClientVersionSupportCheck? = null

    @SerializedName("HubTime")
    var hubTime: HubTime? = null

    @SerializedName("Scrolling")
    var scrolling: Scrolling? = null

    @SerializedName("GoodsExclusiveOffers")
    var exclusiveGoods = arrayListOf<GoodsItem>()

    @SerializedName("GoodsTrend")
    var goodsTrend = arrayListOf<GoodsItem>()

    @SerializedName("BannerMain")
    var bannerMain = arrayListOf<BannerMain>()

    @SerializedName("Promoactions")
    var promoactions = arrayListOf<PromoactionList.Promoaction>()

    /**
     * Holds the same Order type as orders below; only the JSON key tells the two lists apart.
     */
    @SerializedName("DeliveryOrderForRating")
    var deliveryOrderForRating = arrayListOf<Order>()

    @SerializedName("Orders")
    var orders = arrayListOf<Order>()

    @SerializedName("GoodsOffers")
    var goodsOffers = arrayListOf<GoodsItem>()

    @SerializedName("FavoriteBrands")
    var favoriteBrands = arrayListOf<FavoriteBrand>()

    @SerializedName("NoveltyList")
    var novelties = arrayListOf<GoodsItem>()
}
