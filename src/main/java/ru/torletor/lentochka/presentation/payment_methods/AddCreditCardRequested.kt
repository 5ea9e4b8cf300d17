/*
 * Event with no data; the flow answers it with AddCreditCard.
 */
package ru.torletor.lentochka.presentation.payment_methods

import ru.brivitor.flow_architecture.Event

class AddCreditCardRequested : Event()
