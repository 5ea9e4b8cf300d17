/*
 * List item for a saved card; its own id becomes the item key.
 */
package ru.torletor.lentochka.presentation.payment_methods

data class Card(
    override val id: String,
    val provider: CardProvider,
    val cardNumber: String
) : PaymentTypeItem(id)
