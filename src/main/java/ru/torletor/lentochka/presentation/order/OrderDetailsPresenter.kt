/*
 * Presenter for an order details screen that loads one order, keeps it in the order property, and
 * works out which actions and payment options the view shows. The order is found by an explicit
 * id, by the id of the order already held, or, if neither exists, by searching for the active
 * order with the earliest delivery start. Each lookup result goes through orderLookupComplete,
 * which merges the data into the held order, rebuilds orderActions, pushes the payment status and
 * asks the view to refresh. Cancel and payment callbacks call loadOrderById again, so the held
 * order is refreshed after each change. startOnlinePay must store paymentType before the reset-URL
 * callback runs, because that callback reads it.
 */
package ru.torletor.lentochka.presentation.order

import android.text.TextUtils

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.FeatureRepository
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.adapter.OrderActionsAdapter
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.api.body.CartList
import ru.torletor.lentochka.api.body.Order
import ru.torletor.lentochka.api.body.OrderList
import ru.torletor.lentochka.api.body.OrderPaymentTypeChangeResult
import ru.torletor.lentochka.api.requests.CartFromOrderAddRequest
import ru.torletor.lentochka.api.requests.OrderBuyerNoteSaveOrderRequest
import ru.torletor.lentochka.api.requests.OrderCancelRequest
import ru.torletor.lentochka.api.requests.OrderLookupRequest
import ru.torletor.lentochka.api.requests.OrderPaymentTypeChangeRequest
import ru.torletor.lentochka.api.requests.OrderResetPaymentUrlRequest
import ru.torletor.lentochka.api.requests.OrderSearchRequest
import ru.torletor.tools.ToolsModule
import ru.torletor.tools.backend.pojo.PaymentTypeData

@InjectViewState
class OrderDetailsPresenter(var order: Order? = null, var orderId: String? = null) : MvpPresenter<OrderDetailsView>() {
    /**
     * Set by startOnlinePay and read with !! by the reset-URL listener, so it must be assigned
     * before that request completes.
     */
    var paymentType: PaymentTypeData? = null
    /**
     * Rebuilt in place by fillOrderActions, so the same list instance stays valid for anyone
     * holding it.
     */
    val orderActions: ArrayList<OrderActionsAdapter.Action> = ArrayList()

    /**
     * A non-empty argument is looked up directly. Otherwise the held order's Id is used. With no
     * held order, a search for up to 10 orders from offset 0 goes to loadActiveOrdersListener.
     * Each lookup also sends the app's Google Pay and Samsung Pay readiness flags.
     */
    fun loadOrderById(orderId: String?) {
        viewState.showProgress()
        if (!orderId.isNullOrEmpty()) {
            OrderLookupRequest(loadOrderByIdListener).get(orderId, true, false, UtkonosApplication.getApp().isReadyToPayByGooglePay, UtkonosApplication.getApp().isReadyToPayBySamsungPay)
        } else {
            val o = order
            if (o != null)
                OrderLookupRequest(loadOrderByIdListener).get(o.Id, true, false, UtkonosApplication.getApp().isReadyToPayByGooglePay, UtkonosApplication.getApp().isReadyToPayBySamsungPay)
            else
                OrderSearchRequest(loadActiveOrdersListener).search(10, 0, false)
        }
    }

    // Picks the active order with the earliest delivery date and loads its details
    private val loadActiveOrdersListener = object : OrderSearchRequest.OrderSearchListener {
        override fun onOrderSearchComplete(orderList: OrderList?) {
            // Keys are delivery start times, so iteration and firstKey follow chronological order.
            // Two orders with the same start time collapse into one entry, and the later put wins.
            val orderTreeMap = sortedMapOf<Date, Order>({ p0, p1 -> compareValues(p0, p1) })
            val datePatternString = "yyyy-MM-dd HH:mm:ss"
            val datePattern = SimpleDateFormat(datePatternString, Locale.getDefault())
            // Only orders whose getOrderStatus() is 0 are candidates.
            orderList?.OrderList?.filter { it.getOrderStatus() == 0 }?.forEach {
                try {
                    // The date and start time are joined with a space and must match the pattern
                    // above. Orders that fail to parse are skipped silently.
                    val orderDate = datePattern.parse("${it.DeliveryDate} ${it.DeliveryTimeFrom}")
                    orderTreeMap.put(orderDate, it)
                } catch (pe: ParseException) {
                }
            }
            if (orderTreeMap.isNotEmpty()) {
                val orderDate = orderTreeMap.firstKey()
                viewState.showProgress()
                order = orderTreeMap[orderDate]
                // Setting orderId and order first makes the recursive call take the direct-lookup
                // branch instead of searching again.
                orderId = order?.Id
                loadOrderById(orderId)
            } else {
                viewState.showAlert("Заказ не найден")
                viewState.hideProgress()
            }
        }

        override fun onOrderSearchError(error: String?) {
            viewState.hideProgress()
        }
    }

    private val loadOrderByIdListener = object : OrderLookupRequest.OrderLookupListener {
        override fun onOrderLookupLoaded(orderList: OrderList?) {
            orderLookupComplete(orderList)
        }

        override fun onOrderLookupError(error: String?) {
            viewState.hideProgress()
        }
    }

    /**
     * If an order is already held, it is updated in place so existing references stay valid.
     * Otherwise the first returned order becomes the held order, and it stays null when the
     * response is empty or null.
     */
    private fun orderLookupComplete(orderList: OrderList?) {
        viewState.hideProgress()
        val order = order
        if (order != null) {
            order.GoodsItemList.clear()
            // Goods come from the response's top-level GoodsItemList, while order items come from
            // its first order. A null response clears both lists.
            order.GoodsItemList.addAll(orderList?.GoodsItemList ?: arrayListOf())
            order.OrderItemList.clear()
            order.OrderItemList.addAll(orderList?.OrderList?.getOrNull(0)?.OrderItemList ?: arrayListOf())
            orderList?.OrderList?.run {
                if (isNotEmpty())
                    // Copies the remaining fields from the first returned order and leaves the two
                    // lists filled above untouched.
                    order.copyFieldsFromAnotherOrderObjectExcludingOrderAndGoodItemLists(get(0))
            }
        } else {
            this.order = orderList?.OrderList?.getOrNull(0)
        }
        fillOrderActions()
        refreshPaymentType()
        viewState.refreshDataSets()
    }

    /**
     * True only for an accepted order with PaymentTypeId above 1, StatusCode 0 and
     * PaymentStatusCode "0". False when no order is held.
     */
    fun isPrepayAllowed(): Boolean {
        order?.let {
            return it.GroupStatus == "accepted"
                    && it.PaymentTypeId > 1
                    && it.StatusCode == 0
                    && it.PaymentStatusCode == "0"
        } ?: return false
    }

    /**
     * Uses exactly the same four conditions as isPrepayAllowed.
     */
    fun isPaymentByCashAllowed(): Boolean {
        order?.let {
            return it.GroupStatus == "accepted"
                    && it.PaymentTypeId > 1
                    && it.StatusCode == 0
                    && it.PaymentStatusCode == "0"
        } ?: return false

    }

    /**
     * Returns true when it has shown a dialog. The alcohol dialog wins when the cart has alcohol,
     * the user is not a logged-in loyal client and has not been notified yet. Otherwise the 18+
     * dialog is shown if adulthood is not confirmed.
     */
    private fun isAlcoholTabaccoDialogsNeeded(): Boolean {
        if (UtkonosApplication.getApp().cartUtils.cartHasAlcohol()
                && (!AppUtils.isLoggedIn() || !UtkonosApplication.getApp().userUtils.user.LoyalClient)
                && !AppUtils.isNotifiedAboutAlcoholDelivery()) {
            viewState.showAlcoholConditionsDialog()
            return true
        }
        return if (!AppUtils.isConfirmedAdult()) {
            viewState.showAreYou18Dialog()
            true
        } else false
    }

    fun repeatOrder() {
        this.order?.let {
            // The false flag distinguishes a plain repeat from editOrder, which sends true.
            CartFromOrderAddRequest(cartFromOrderAddListener).add(it.Id, false)
        }
    }

    private val cartFromOrderAddListener = object : CartFromOrderAddRequest.CartFromOrderAddListener {
        override fun onCartFromOrderAddComplete(cartList: CartList?) {
            viewState.cartFromOrderRepeatComplete(cartList)
            // Logs one add-to-cart event per item of the held order, not per item in the returned
            // cart.
            order?.OrderItemList?.forEach { AnalyticsImpl.logAddToCartEvent("repeat_order", it) }
        }

        override fun onCartFromOrderAddError(error: String?) {
            ToolsModule.provideMonitoring().addPastOrderToCartFailed(error
                    ?: "unknown error")
        }
    }

    fun editOrder() {
        // Editing is refused while the cart holds anything, and the view shows a message instead.
        if (UtkonosApplication.getApp().cartUtils.isEmptyCart()) {
            this.order?.let {
                CartFromOrderAddRequest(editOrderListener).add(it.Id, true)
            }
        } else
            viewState.showNotEmptyCartMessage()
    }

    private val editOrderListener = object : CartFromOrderAddRequest.CartFromOrderAddListener {
        override fun onCartFromOrderAddComplete(cartList: CartList?) {
            viewState.cartFromOrderEditComplete(cartList)
        }

        override fun onCartFromOrderAddError(error: String?) {
            ToolsModule.provideMonitoring().addOrderToCartFailed(error
                    ?: "unknown error")
        }
    }

    fun cancelOrder() {
        this.order?.let {
            OrderCancelRequest(orderCancelListener).cancel(it)
        }
    }

    private val orderCancelListener = object : OrderCancelRequest.OrderCancelListener {
        override fun onOrderCanceled() {
            order?.let {
                viewState.orderCanceled(it.Id)
            }
            // With a null argument this reloads by the held order's Id, because order is still
            // set.
            loadOrderById(null)
        }

        override fun onOrderCancelError(error: String?) {
        }
    }

    /**
     * Actions are added in a fixed order: check, edit, edit-cancel, repeat, chat, then
     * status-specific ones. Canceled and failed orders keep only REPEAT_ORDER, and unrecognised
     * statuses end with an empty list. Example: a delivered order with a CheckLink, FeedBack
     * false, chat enabled and editing disabled yields ORDER_CHECK, REPEAT_ORDER, CHAT_SUPPORT,
     * RATE_ORDER.
     */
    fun fillOrderActions() {
        order?.apply {
            orderActions.clear()
            if (!CheckLink.isNullOrBlank())
                orderActions.add(OrderActionsAdapter.Action.ORDER_CHECK)
            // Side effect: the pay-again button is shown only for a payable order whose status
            // code is not DELIVERED.
            setPaymentAvailable(status.code != "DELIVERED" && canBePaid())
            if (FeatureRepository.isOrderEditEnabled) {
                if (isOrderEditable)
                    orderActions.add(OrderActionsAdapter.Action.EDIT_ORDER)

                if (isOrderUpdating)
                    orderActions.add(OrderActionsAdapter.Action.EDIT_ORDER_CANCEL)

            }
            orderActions.add(OrderActionsAdapter.Action.REPEAT_ORDER)
            if (FeatureRepository.isChatEnabled)
                orderActions.add(OrderActionsAdapter.Action.CHAT_SUPPORT)

            when {
                status.code == Order.StatusCodeItem.BUILD.code -> {
                    // While the order is being built, a courier call is offered only once
                    // StatusText reports it as completed.
                    if (StatusText == Order.StatusTextValue.COMPLECTED.value && isCallEnabled())
                        orderActions.add(OrderActionsAdapter.Action.CALL_COURIER)
                }
                status.code == Order.StatusCodeItem.DELIVERING.code ||
                        status.code == Order.StatusCodeItem.WAITING_CLIENT.code -> {
                    if (isCallEnabled())
                        orderActions.add(OrderActionsAdapter.Action.CALL_COURIER)
                }
                status.code == Order.StatusCodeItem.CANCELED.code -> {
                    orderActions.retainAll(listOf(OrderActionsAdapter.Action.REPEAT_ORDER))
                }
                status.code == Order.StatusCodeItem.DELIVERED.code -> {
                    if (!FeedBack)
                        orderActions.add(OrderActionsAdapter.Action.RATE_ORDER)
                }
                status.code == Order.StatusCodeItem.FAILURE.code -> {
                    orderActions.retainAll(listOf(OrderActionsAdapter.Action.REPEAT_ORDER))
                }
                status.code == Order.StatusCodeItem.ACCEPTED.code ||
                        status.code == Order.StatusCodeItem.PRELIMINARY.code ||
                        status.code == Order.StatusCodeItem.WAITING.code ||
                        status.code == Order.StatusCodeItem.FOODBOX_DROPPED.code ||
                        status.code == Order.StatusCodeItem.PHARMACY_DROPPED.code -> {
                }
                else -> {
                    orderActions.clear()
                }
            }
        }
    }

    /**
     * Requires a non-empty courier phone, telephony on the device and the call feature flag.
     */
    private fun isCallEnabled(): Boolean {
        return (!order?.CourierPhone.isNullOrEmpty()
                && AppUtils.isTelephonyAvailable()
                && FeatureRepository.isCallToCourierEnabled)

    }

    fun setPaymentAvailable(isAvailable: Boolean) {
        viewState.showPayAgainButton(isAvailable)
    }

    private fun isAvailablePaymentType(paymentType: String): Boolean {
        return order?.availablePaymentTypes?.any { it == paymentType }
                ?: false
    }

    fun saveNote(string: String) {
        order?.run {
            // The note is stored locally before the request, so it stays changed even if saving
            // fails.
            OrderBuyerNote = string
            OrderBuyerNoteSaveOrderRequest(orderCommentSaveListener).sendNote(order, string)
        }
    }

    private val orderCommentSaveListener = object : OrderBuyerNoteSaveOrderRequest.OrderBuyerNoteSaveOrderListener {
        override fun onOrderBuyerNoteSaved() {
            viewState.orderNoteSaved()
        }

        override fun onOrderBuyerNoteSaveOrderError(error: String?) {
            viewState.showAlert(error ?: "Unknown error")
        }
    }

    fun startOnlinePay(paymentTypeData: PaymentTypeData) {
        viewState.showProgress()
        // Stored for the reset-URL listener, which needs the type and card id after its request
        // completes.
        this.paymentType = paymentTypeData
        order?.run {
            // Orders already paid by card get their payment link reset instead of a payment type change
            if (PaymentTypeId == 2
                    || PaymentTypeId == 302) {
                val orderModifyRequest = OrderResetPaymentUrlRequest(resetPaymentUrlAndStartOnlinePayListener)
                orderModifyRequest.modify(Id)
            } else {
                // Any other current payment type goes straight to the type change, passing the
                // chosen type and card id.
                OrderPaymentTypeChangeRequest(changePaymentTypeToOnlinePayListener).change(Id, paymentTypeData.typeId, null, paymentTypeData.cardId)
            }
        }
    }

    private val resetPaymentUrlAndStartOnlinePayListener = object : OrderResetPaymentUrlRequest.OrderResetPaymentUrlListener {
        override fun onOrderResetPaymentUrlComplete(orderList: OrderList?) {
            if (orderList != null) {
                // Requires paymentType from startOnlinePay and at least one order in the response.
                // The change targets the id of that first returned order.
                OrderPaymentTypeChangeRequest(changePaymentTypeToOnlinePayListener).change(orderList.OrderList.first().Id, paymentType!!.typeId, null, paymentType!!.cardId)
            }
            // Runs even for a null response, which then leaves an existing held order with empty
            // item lists.
            orderLookupComplete(orderList)
        }

        override fun onOrderResetPaymentUrlError(error: String?) {
            viewState.hideProgress()
            viewState.showAlert(error ?: "Unknown error")
        }
    }

    private val changePaymentTypeToOnlinePayListener: OrderPaymentTypeChangeRequest.OrderPaymentTypeChangeListener = object : OrderPaymentTypeChangeRequest.OrderPaymentTypeChangeListener {
        override fun onOrderPaymentTypeChanged(result: OrderPaymentTypeChangeResult?) {
            order?.let { order ->
                if (result == null || order.Id != result.orderId || result.paymentUrl.isNullOrBlank()) {
                    if (result?.paymentUrl.isNullOrEmpty()) {
                        // With no payment URL, the order is reloaded and the view is told it
                        // changed.
                        loadOrderById(order.Id)
                        viewState.orderUpdated()
                    }
                } else {
                    // On success the URL is stored on the held order before the dialog shows it,
                    // and then the order is reloaded by its own Id.
                    order.PaymentUrl = result.paymentUrl
                    viewState.showOnlinePayDialog(order)
                    loadOrderById(null)
                    viewState.hideProgress()
                }
            }
        }

        override fun onOrderPaymentTypeChangeError(error: String?) {
            viewState.hideProgress()
            viewState.showAlert(error ?: "Unknown error")
        }
    }

    fun resumeGooglePay(token: String) {
        order?.run {
            // The token is passed as the third argument, and no card id is sent.
            OrderPaymentTypeChangeRequest(changePaymentTypeToGooglePayListener).change(Id, "210", token, null)
        }
    }

    fun resumeSamsungPay(token: String) {
        order?.run {
            order?.let {
                // Samsung Pay is not attempted for canceled orders. It shares the Google Pay
                // listener.
                if (!it.isCanceled()) {
                    OrderPaymentTypeChangeRequest(changePaymentTypeToGooglePayListener).change(Id, "204", token, null)
                }
            }

        }
    }

    private val changePaymentTypeToGooglePayListener: OrderPaymentTypeChangeRequest.OrderPaymentTypeChangeListener = object : OrderPaymentTypeChangeRequest.OrderPaymentTypeChangeListener {
        override fun onOrderPaymentTypeChanged(result: OrderPaymentTypeChangeResult?) {
            // A non-empty payment URL starts the ACS form for the held order. Otherwise the order
            // is reloaded by the result's orderId, and a null id falls back to the held order.
            if (!TextUtils.isEmpty(result?.paymentUrl)) {
                order?.run {
                    viewState.startACSFormPayment(this, result?.paymentUrl ?: "")
                }
            } else {
                loadOrderById(result?.orderId)
            }
        }

        override fun onOrderPaymentTypeChangeError(error: String?) {
            viewState.showAlert(error ?: "Unknown error")
        }
    }

    fun shareOrder() {
        order?.run {
            // Nothing is shared for an empty order.
            if (!isEmpty) {
                val orderSubject = "Заказ № $Id"
                val orderUrl = "https://www.grocery-shop.example/history/order/$Id"
                // The body is HTML markup. &#8381; is the rouble sign entity.
                val orderText = StringBuilder()
                        .append("Время доставки: <b>").append(DeliveryTimeTitle).append("</b>")
                        .append("<br/>")
                        .append("Адрес доставки: <b>").append(DeliveryAddress).append("</b>")
                        .append("<br/>")
                        .append("Общий вес: ").append(TotalWeight).append(" кг")
                        .append("<br/>")
                        .append("<br/>")
                        .append("Список товаров: ")
                // Each item line shows the unit price and a line total of price times InCartCount.
                // Example: price 50 and count 3 give "1. <b>Name</b> x 3 шт. x 50 &#8381; <b>= 150
                // &#8381;</b>".
                GoodsItemList.forEachIndexed { i, item ->
                    orderText
                            .append("<br/>")
                            .append(i + 1).append(". <b>").append(item.Name).append("</b>")
                            .append(" x ").append(item.InCartCount).append(" шт.")
                            .append(" x ").append(item.getPrice()).append(" &#8381;")
                            .append(" <b>= ").append(item.getPrice() * item.InCartCount).append(" &#8381;</b>")
                }
                orderText
                        .append("<br/>")
                        .append("<br/>")
                        .append("Стоимость товаров: ").append(getBaseGoodsCost()).append(" &#8381;")
                        .append("<br/>")
                        .append("Скидка: ").append(DiscountValue).append(" &#8381;")
                        .append("<br/>")
                        .append("Доставка: ").append(DeliveryPrice).append(" &#8381;")
                        .append("<br/>")
                        .append("<b>ИТОГО: ").append(totalCost).append(" &#8381;</b>")
                viewState.shareOrder(orderSubject, orderUrl, orderText.toString())
            }
        }
    }

    private fun refreshPaymentType() {
        // Passes both the display text and the raw code so the view can style the status.
        order?.let { viewState.setPaymentStatus(it.PaymentStatusText, it.PaymentStatusCode) }
    }
}
