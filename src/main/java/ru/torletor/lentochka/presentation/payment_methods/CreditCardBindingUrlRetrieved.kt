/*
 * Event carrying a URL, which the flow passes into OpenCreditCardAddingView.
 */
package ru.torletor.lentochka.presentation.payment_methods

import ru.brivitor.flow_architecture.Event

class CreditCardBindingUrlRetrieved(val url: String) : Event()
