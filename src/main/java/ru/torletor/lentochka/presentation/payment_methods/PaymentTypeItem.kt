/*
 * Sealed root of the payment list rows, each keyed by a string id.
 */
package ru.torletor.lentochka.presentation.payment_methods

sealed class PaymentTypeItem(open val id: String)
