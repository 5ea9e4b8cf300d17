/*
 * Shared version fields and payment methods that Gson writes into request JSON.
 */
package ru.torletor.lentochka

abstract class BaseGooglePayRequest {

    protected var apiVersionMinor = 0
        private set

    protected val apiVersion = 2

    protected val allowedPaymentMethods = listOf(PaymentMethod())

}
