/*
 * Pairs a payment method's description with its optional tokenization data.
 */
package ru.torletor.lentochka

data class PaymentMethodData(val description: String, val tokenizationData: TokenizationData?)
