/*
 * Card network values a Card can hold, including an UNKNOWN entry.
 */
package ru.torletor.lentochka.presentation.payment_methods

enum class CardProvider {
    VISA, MASTERCARD, MIR, AMEX, JCB, CUP, UNKNOWN
}
