/*
 * Serializable Gson reply pairing a Status string with a single Order read from the OrderList key.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ru.torletor.lentochka.api.body.Order

class OrderUpdateResponseBody(
        @SerializedName("Status") val status: String,
        @SerializedName("OrderList") val order: Order
) : Serializable
