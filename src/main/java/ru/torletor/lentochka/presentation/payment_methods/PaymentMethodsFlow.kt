/*
 * Drives the payment methods screen: it navigates to the fragment, then adds listeners that turn
 * each screen event into its matching action. Every listener checks one event type and ignores all
 * others.
 */
package ru.torletor.lentochka.presentation.payment_methods

import ru.torletor.for_customers.online_store.base.BaseFlow
import ru.torletor.lentochka.R
import ru.torletor.lentochka.UtkonosApplication

class PaymentMethodsFlow : BaseFlow() {
    override fun start() {
        // Navigation runs before super.start(); listeners are only added after it returns.
        performAction(NavigateToPaymentMethods())
        super.start()
        onEvents.add {
            // Google Pay readiness is read from the application each time methods are requested;
            // Samsung is passed as false.
            if (it is PaymentMethodsRequested) performAction(
                GetPaymentMethods(
                    isReadyToPayGooglePay = UtkonosApplication.getApp().isReadyToPayByGooglePay,
                    isReadyToPaySamsung = false
                )
            )
        }
        onEvents.add {
            if (it is CreditCardDeleteRequested) performAction(DeleteCreditCard(it.id))
        }
        onEvents.add {
            if (it is AddCreditCardRequested) performAction(AddCreditCard())
        }
        onEvents.add {
            if (it is CreditCardBindingUrlRetrieved) performAction(OpenCreditCardAddingView(it.url))
        }
        onEvents.add {
            if (it is PaymentTypeSelected) performAction(ChangeDefaultPaymentType(it.paymentType))
        }
        onEvents.add {
            if (it is CreditCardDeleted) performAction(ShowSuccessMessage(R.string.card_deleted))
        }
    }
}
