/*
 * Gson row linking a goods item to a set; productId is read from the GoodsItemId key.
 */
package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName

class ProductToSetMap(
    @SerializedName("Id")
    val id: String,
    @SerializedName("SetId")
    val setId: String,
    @SerializedName("GoodsItemId")
    val productId: String,
    @SerializedName("Position")
    val position: String
)
