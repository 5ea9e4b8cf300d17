/*
 * Gson target for payment data JSON; property names must match the JSON keys.
 */
package ru.torletor.lentochka

data class GooglePayResponse(

    val apiVersion: Int,

    val apiVersionMinor: Int,

    val paymentMethodData: PaymentMethodData

)
