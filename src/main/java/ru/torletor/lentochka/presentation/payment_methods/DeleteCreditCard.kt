/*
 * Action carrying the id of the card to delete, from CreditCardDeleteRequested.
 */
package ru.torletor.lentochka.presentation.payment_methods

import ru.brivitor.flow_architecture.Action

class DeleteCreditCard(val id: String) : Action()
