/*
 * Describes an accepted card payment method with fixed parameters and tokenization settings.
 */
package ru.torletor.lentochka

class PaymentMethod {
    private var type: String = "CARD"
    private val parameters: PaymentMethodParameters = PaymentMethodParameters()
    private val tokenizationSpecification: TokenizationSpecification = TokenizationSpecification()
}
