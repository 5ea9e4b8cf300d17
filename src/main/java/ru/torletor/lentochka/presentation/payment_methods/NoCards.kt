/*
 * Singleton list item for an empty card list, keyed by class name.
 */
package ru.torletor.lentochka.presentation.payment_methods

object NoCards : PaymentTypeItem(NoCards::class.java.simpleName)
