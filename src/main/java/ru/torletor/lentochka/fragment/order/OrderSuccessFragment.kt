/*
 * Shows a dialog after an order is placed, reloads that order from the server each time its view
 * is created, and fills the screen with its number, address, delivery time, total and payment
 * status. The bottom button either closes the dialog or, for an order that can still be paid,
 * starts payment: type "210" goes through Google Pay, whose confirmation token comes back as an
 * EventBus event and is sent as a payment type change, while "2" and "302" open the payment
 * screen. The order, status and payment flag are set by newInstance and carried through the saved
 * instance state. Both lookup success and lookup failure end in showOrder, which re-enables the
 * button.
 */
package ru.torletor.lentochka.fragment.order

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.fragment_order_success.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.R
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.api.body.Order
import ru.torletor.lentochka.api.body.OrderList
import ru.torletor.lentochka.api.body.OrderPaymentTypeChangeResult
import ru.torletor.lentochka.api.requests.OrderLookupRequest
import ru.torletor.lentochka.api.requests.OrderPaymentTypeChangeRequest
import ru.torletor.lentochka.dialog.RateUtkonosAppDialogFragmentNew
import ru.torletor.lentochka.events.GooglePayConfirmationEvent
import ru.torletor.lentochka.events.GooglePayErrorEvent
import ru.torletor.lentochka.fragment.TitledBaseDialog

import timber.log.Timber

/**
 * Passes itself to OrderLookupRequest, so onOrderLookupLoaded or onOrderLookupError receives the
 * result.
 */
class OrderSuccessFragment : TitledBaseDialog(), OrderLookupRequest.OrderLookupListener {

    /**
     * These three fields stay null until newInstance or a state restore sets them.
     */
    var mOrder: Order? = null
    var status: String? = null
    var paymentSuccess: Boolean? = null

    /**
     * If the change result carries a paymentUrl, the bank form opens. If not, the order is looked
     * up again so the screen shows its new payment state.
     */
    private val changePaymentTypeToGooglePayListener = object : OrderPaymentTypeChangeRequest.OrderPaymentTypeChangeListener {
        override fun onOrderPaymentTypeChanged(result: OrderPaymentTypeChangeResult?) {
            if (!TextUtils.isEmpty(result?.paymentUrl)) {
                startACSFormPayment(mOrder, result?.paymentUrl)
            } else {
                OrderLookupRequest(this@OrderSuccessFragment)
                        .get(mOrder?.Id, true, false)
            }
        }

        override fun onOrderPaymentTypeChangeError(error: String?) {
            // Re-enables the button that onGooglePayConfirmationEvent disabled.
            showAlertMessage(error)
            orderButton?.isEnabled = true
        }
    }

    companion object {

        /**
         * Leaves status null, so the title falls back to the default string resource.
         */
        fun newInstance(order: Order?, paymentSuccessStatus: Boolean): OrderSuccessFragment {
            val orderSuccessFragment = OrderSuccessFragment()
            orderSuccessFragment.mOrder = order
            orderSuccessFragment.paymentSuccess = paymentSuccessStatus
            return orderSuccessFragment
        }

        fun newInstance(
            order: Order?,
            orderStatus: String,
            paymentSuccessStatus: Boolean
        ): OrderSuccessFragment {
            val orderSuccessFragment = OrderSuccessFragment()
            orderSuccessFragment.mOrder = order
            orderSuccessFragment.status = orderStatus
            orderSuccessFragment.paymentSuccess = paymentSuccessStatus
            return orderSuccessFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_order_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState != null) {
            // getBoolean returns false when the key is absent, but onSaveInstanceState always
            // writes it.
            mOrder = savedInstanceState.getSerializable("order") as Order?
            status = savedInstanceState.getString("status")
            paymentSuccess = savedInstanceState.getBoolean("paymentSuccess")
        }

        // запрос состояния заказа
        OrderLookupRequest(this)
            .get(mOrder?.Id, true, false)

        setTitle(status ?: getString(R.string.title_fragment_order_success))
        AnalyticsImpl.logEvent(3, "OrderSuccessFragment", "Start order success")

        // This is only the first title. refreshPaymentType later replaces it based on canBePaid
        // once the lookup finishes.
        orderButton.setTitle(
            if (paymentSuccess == true) requireContext().getString(R.string.close) else requireContext().getString(
                R.string.pay
            ))
        orderButton.setOnClickListener {
            // Logged only for an explicit false. A null paymentSuccess skips it.
            if (paymentSuccess == false) {
                AnalyticsImpl.logConfirmOrderPressed()
            }
            closeOrPay()
        }
    }

    private fun tryToShowRateAppFragment() {
        mOrder?.let { order ->
            RateUtkonosAppDialogFragmentNew
                .newInstance(order.Id)
                .showIfNeeded(
                    baseActivity.supportFragmentManager,
                    "RateUtkonosAppDialogFragmentNew"
                )
        }
    }

    private fun closeOrPay() {
        // A null order counts as not payable and just dismisses.
        val canBePayed = mOrder?.canBePaid() == true
        if (canBePayed) {
            // For example, type 302 opens OrderPaymentFragment and closes this dialog. Type 210
            // keeps the dialog open to wait for the Google Pay event. Any other type does nothing.
            when (mOrder?.PaymentTypeId?.toString()) {
                "210" -> {
                    // mOrder is non-null here because canBePayed can only be true with a non-null
                    // order.
                    baseActivity.startGooglePay(mOrder!!.TotalCost)
                }
                "2", "302" -> {
                    baseActivity.startFragment(OrderPaymentFragment.newInstance(mOrder!!))
                    dismiss()
                }
                else -> Unit
            }
        } else {
            dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Runs on every dismiss, including after handing off to a payment screen.
        AnalyticsImpl.logClosePressed("typ")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("order", mOrder)
        outState.putString("status", status)
        // A null flag is stored as true, so a restored dialog treats it as paid.
        outState.putBoolean("paymentSuccess", paymentSuccess ?: true)
    }

    private fun refreshPaymentType() {
        // показываем состояние оплаты заказа
        mOrder?.let { order ->
            textPaymentType.text = order.PaymentStatusText

            val titlePayButton = if (order.canBePaid()) {
                requireContext().getString(R.string.pay)
            } else {
                requireContext().getString(R.string.close)
            }
            orderButton.setTitle(titlePayButton)
        }
    }

    /**
     * Delivered on the main thread, so views can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGooglePayConfirmationEvent(event: GooglePayConfirmationEvent) {
        val token: String = event.token
        resumeGooglePay(token)
        // Disabled while the payment type change is in flight. It is re-enabled by an error event,
        // a failed change, or when showOrder draws a loaded order.
        orderButton.isEnabled = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGooglePayErrorEvent(event: GooglePayErrorEvent?) {
        orderButton.isEnabled = true
    }

    /**
     * Sends the order Id, type "210" and the token. The outcome goes to
     * changePaymentTypeToGooglePayListener. This is a no-op without an order.
     */
    fun resumeGooglePay(token: String) {
        mOrder?.let {
            OrderPaymentTypeChangeRequest(
                changePaymentTypeToGooglePayListener
            ).change(it.Id, "210", token, null)
        }
    }

    fun startACSFormPayment(order: Order?, acsUrl: String?) {
        try {
            val orderPaymentFragment: OrderPaymentFragment =
                OrderPaymentFragment.newInstance(order!!, acsUrl!!, 0)
            baseActivity.startFragmentFromBottomToTop(orderPaymentFragment)
            dismiss()
        } catch (e: IllegalStateException) {
            // An IllegalStateException from opening the screen or dismissing is logged rather than
            // propagated.
            Timber.e(e)
        }
    }

    private fun showOrder(order: Order?) {
        order?.let { o ->
            if (o.canBePaid()) {
                layoutErrorNotice.visibility =
                    View.VISIBLE
                AnalyticsImpl.logCompletePurchaseEvent(o, "error", o.PaymentStatusText)
            } else {
                layoutErrorNotice.visibility =
                    View.GONE
                AnalyticsImpl.logCompletePurchaseEvent(o, "complete")
            }
            textOrderNumber.text = String.format("Заказ № %s", o.Id)
            textAddressDelivery.text = o.DeliveryAddress
            textDeliveryTime.text = o.deliveryIntervalString
            textDeliveryDate.text = o.deliveryDateStr
            // A missing total is passed to getPrice as -1.0.
            textTotalPrice.text = AppUtils.getPrice(o.totalCost ?: -1.0, "")
            orderButton.isEnabled = true
        }

        // показываем состояние оплаты заказа
        refreshPaymentType()

        tryToShowRateAppFragment()
    }

    override fun onOrderLookupLoaded(orderList: OrderList?) {
        // The callback can arrive after the view is gone. It is ignored then, because the
        // synthetic views would be null.
        if (view != null) {
            viewFlipper?.displayedChild = 1
            // An empty or null list keeps the previously held order. Child 1 of the flipper is the
            // content page.
            mOrder = orderList?.OrderList?.firstOrNull() ?: mOrder

            showOrder(mOrder)
        }
    }

    override fun onOrderLookupError(error: String?) {
        Timber.e(error)
        if (view != null) {
            viewFlipper?.displayedChild = 1

            // On failure, the order already held is drawn instead, so the button is still
            // re-enabled.
            showOrder(mOrder)
        }
    }
}
