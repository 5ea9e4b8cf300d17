/*
 * Action carrying the chosen PaymentTypeData, performed by the flow on PaymentTypeSelected.
 */
package ru.torletor.lentochka.presentation.payment_methods

import ru.brivitor.flow_architecture.Action
import ru.torletor.tools.backend.pojo.PaymentTypeData

class ChangeDefaultPaymentType(val paymentType: PaymentTypeData) : Action()
