/*
 * A readiness request built on BaseGooglePayRequest that requires an existing payment method.
 */
package ru.torletor.lentochka

class ReadyToPayRequest : BaseGooglePayRequest() {
    private val existingPaymentMethodRequired: Boolean = true
}
