/*
 * Holds a cart cost that Gson reads from the "CartCost" JSON field.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

class UtkocartTotalValue(

    @SerializedName("CartCost")
    val cartCost: Float
)
