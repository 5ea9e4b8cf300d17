/*
 * Event carrying the PaymentTypeData the user picked from the list.
 */
package ru.torletor.lentochka.presentation.payment_methods

import ru.brivitor.flow_architecture.Event
import ru.torletor.tools.backend.pojo.PaymentTypeData

class PaymentTypeSelected(val paymentType: PaymentTypeData) : Event()
