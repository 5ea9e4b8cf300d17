/*
 * Event carrying a card id, forwarded unchanged in DeleteCreditCard.
 */
package ru.torletor.lentochka.presentation.payment_methods

import ru.brivitor.flow_architecture.Event

class CreditCardDeleteRequested(val id: String) : Event()
