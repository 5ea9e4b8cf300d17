/*
 * Fixed payment-gateway tokenization settings, with gateway parameters picked per environment.
 */
package ru.torletor.lentochka

// constants
class TokenizationSpecification {
    private val type = "PAYMENT_GATEWAY"
    private val parameters = TokenizationSpecificationParametrs()
}
