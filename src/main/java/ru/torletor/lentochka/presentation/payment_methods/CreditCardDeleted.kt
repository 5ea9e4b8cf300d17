/*
 * Event with no data; the flow then shows the card_deleted message.
 */
package ru.torletor.lentochka.presentation.payment_methods

import ru.brivitor.flow_architecture.Event

class CreditCardDeleted : Event()
