/*
 * Gson result pairing an order id with a payment URL that may be null.
 */
package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName

data class OrderPaymentTypeChangeResult(
    @SerializedName("OrderId")
    val orderId: String,
    @SerializedName("PaymentUrl")
    val paymentUrl: String?
)
