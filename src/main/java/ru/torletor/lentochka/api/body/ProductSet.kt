/*
 * Gson model of a product set whose header fields are all nullable.
 */
package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * products has no SerializedName, so Gson matches it by its own field name; it is the only var and
 * non-nullable property.
 */
data class ProductSet(
    @SerializedName("Id")
    val id: String?,
    @SerializedName("Title")
    val title: String?,
    @SerializedName("GoodsCount")
    val goodsCount: Int?,
    @SerializedName("TotalCost")
    val totalCost: Float?,
    @SerializedName("TotalOldPrice")
    val totalOldPrice: Float?,
    var products: ArrayList<GoodsItem>
)
