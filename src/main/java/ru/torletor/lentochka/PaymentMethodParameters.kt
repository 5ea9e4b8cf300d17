/*
 * Fixed card rules: no billing address, Mastercard and Visa, PAN-only or 3DS cryptogram
 * authentication.
 */
package ru.torletor.lentochka

class PaymentMethodParameters {
    private var billingAddressRequired: Boolean = false
    private var allowedCardNetworks: List<String> = listOf("MASTERCARD", "VISA")
    private var allowedAuthMethods: List<String> = listOf("PAN_ONLY", "CRYPTOGRAM_3DS")
}
