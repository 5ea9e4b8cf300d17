/*
 * Gson model of sale quantity limits; unlike its sibling models it uses snake_case keys, and each
 * value is a nullable, mutable String.
 */
package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SaleLimit(
    @SerializedName("min_sale_quantity")
    var minSaleQuantity: String?,
    @SerializedName("max_sale_quantity")
    var maxSaleQuantity: String?,
    @SerializedName("fold_quantity")
    var foldQuantity: String?
) : Serializable
