/*
 * Singleton list item for adding a card; its key is the fixed simple class name.
 */
package ru.torletor.lentochka.presentation.payment_methods

object AddCard : PaymentTypeItem(AddCard::class.java.simpleName)
