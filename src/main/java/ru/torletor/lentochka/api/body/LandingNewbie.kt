/*
 * Bundles one promoaction with two GoodsItem lists, filled by Gson from the keys named in the
 * annotations.
 */
package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Java serialization of this class succeeds only if GoodsItem and the nested Promoaction are
 * Serializable too.
 */
data class LandingNewbie(
        @SerializedName("Promoaction")
        val Promoaction: PromoactionList.Promoaction,

        @SerializedName("BroadChoiceGoodsItemList")
        val BroadChoiceGoodsItemList: ArrayList<GoodsItem>,

        @SerializedName("SpecialGoodsItemList")
        val SpecialGoodsItemList: ArrayList<GoodsItem>
) : Serializable
