/*
 * Action with no data, performed by the flow on AddCreditCardRequested.
 */
package ru.torletor.lentochka.presentation.payment_methods

import ru.brivitor.flow_architecture.Action

class AddCreditCard : Action()
