/*
 * Action carrying the card binding URL taken from CreditCardBindingUrlRetrieved.
 */
package ru.torletor.lentochka.presentation.payment_methods

import ru.brivitor.flow_architecture.Action

class OpenCreditCardAddingView(val url: String) : Action()
