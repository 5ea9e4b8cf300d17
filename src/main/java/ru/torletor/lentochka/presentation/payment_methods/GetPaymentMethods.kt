/*
 * Action requesting payment methods; Samsung readiness defaults to false when omitted.
 */
package ru.torletor.lentochka.presentation.payment_methods

import ru.brivitor.flow_architecture.Action

class GetPaymentMethods(
    val isReadyToPayGooglePay: Boolean,
    val isReadyToPaySamsung: Boolean = false
) : Action()
