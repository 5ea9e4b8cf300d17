/*
 * Loads the user's order history page by page and turns each page into a flat list of date
 * headers, order entries and an optional support-chat entry for a sticky-header list. getOrders
 * sends a search at the current offset, and the search listener feeds prepareOrderList, which
 * appends to the accumulated orders and posts both the full list and the new batch. loadOrder and
 * deleteFromList replace or remove single entries in that same list and repost it with an empty
 * batch. editOrder turns an order into a cart only when the cart is empty, reporting the outcome
 * through a one-shot event stream.
 */
package ru.torletor.lentochka.presentation.orderlist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.Calendar
import ru.torletor.lentochka.FeatureRepository
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.api.body.CartList
import ru.torletor.lentochka.api.body.Order
import ru.torletor.lentochka.api.body.OrderList
import ru.torletor.lentochka.api.requests.CartFromOrderAddRequest
import ru.torletor.lentochka.api.requests.OrderLookupRequest
import ru.torletor.lentochka.api.requests.OrderSearchRequest
import ru.torletor.lentochka.presentation.SingleLiveEvent
import ru.torletor.tools.ToolsModule
import tellh.com.stickyheaderview_rv.adapter.DataBean
import timber.log.Timber

class OrderHistoryViewModel : ViewModel() {

    /**
     * loadedOrders is the whole accumulated list; newOrders is only what the latest page added,
     * and it is empty after a replacement or deletion.
     */
    data class OrdersLoadData(val loadedOrders: List<DataBean>, val newOrders: List<DataBean>)

    /**
     * Year and month of the last header emitted. They are kept across pages, so a page that
     * continues the same month adds no new header. Starting at 0 means the first order always gets
     * one.
     */
    private var lastYear: Int = 0
    private var lastMonth: Int = 0
    val ordersLiveData = MutableLiveData<OrdersLoadData>()
    private var orders = ArrayList<DataBean>()
    /**
     * Offset for the next search. It is advanced as soon as a request is sent and rolled back by
     * one page on error.
     */
    private var offsetPagination: Int = 0
    private val showProgress = MutableLiveData<Boolean>()
    private val showEmptyState = MutableLiveData<Boolean>()
    private val orderEditState = SingleLiveEvent<OrderEditState>()

    private var isNextOrdersExists = true

    private val orderSearchListener = object : OrderSearchRequest.OrderSearchListener {
        override fun onOrderSearchComplete(list: OrderList) {
            prepareOrderList(list)
        }

        override fun onOrderSearchError(error: String) {
            showProgress.postValue(false)
            offsetPagination -= COUNT_ORDERS_PAGINATION
            Timber.e(error)
        }
    }
    private val editOrderListener = object : CartFromOrderAddRequest.CartFromOrderAddListener {
        override fun onCartFromOrderAddComplete(cartList: CartList?) {
            showProgress.postValue(false)
            orderEditState.postValue(OrderEditState.CartFromOrderCreated(cartList))
        }

        override fun onCartFromOrderAddError(error: String?) {
            showProgress.postValue(false)
            ToolsModule.provideMonitoring().addOrderToCartFailed(error ?: "unknown error")
        }
    }
    private val loadOrderByIdListener = object : OrderLookupRequest.OrderLookupListener {
        override fun onOrderLookupLoaded(orderList: OrderList?) {
            // Only the first order of the lookup result is used. Every OrderItem with the same Id
            // is replaced by a fresh one built from it.
            orderList?.OrderList?.get(0)?.let {
                val orderId = it.Id
                for (i in orders.indices) {
                    val order = orders[i]
                    if (order is OrderItem && order.order.Id == orderId) {
                        orders[i] = OrderItem(it)
                    }
                }
                ordersLiveData.postValue(OrdersLoadData(orders, ArrayList()))
            }
        }

        override fun onOrderLookupError(error: String?) {
            Timber.e(error)
        }

    }

    fun getOrderEditStateLiveData(): MutableLiveData<OrderEditState> {
        return orderEditState
    }

    fun getOrders() {
        if (isNextOrdersExists) {
            showProgress.postValue(true)
            OrderSearchRequest(orderSearchListener).search(COUNT_ORDERS_PAGINATION, offsetPagination, true)
            offsetPagination += COUNT_ORDERS_PAGINATION
        }
    }

    fun deleteFromList(orderId: String?) {
        if (orderId != null) {
            val newList = ArrayList<DataBean>()
            orders.forEach {
                // Если orderId не равен orderId из OrderItem или сам OrderItem вообще нет - оставляем его
                if (!(it is OrderItem && it.order.Id == orderId)) {
                    newList.add(it)
                }
            }
            orders = newList
            ordersLiveData.postValue(OrdersLoadData(orders, ArrayList()))
        }
    }

    fun getProgressState(): LiveData<Boolean> {
        return showProgress
    }

    fun getEmptyState(): LiveData<Boolean> {
        return showEmptyState
    }

    private fun prepareOrderList(list: OrderList) {
        val loadedOrders = ArrayList<DataBean>()
        showProgress.postValue(false)
        val calendar: Calendar = Calendar.getInstance()
        val orderList = list.OrderList
        // Active orders move to the front. The sort is stable, so each group keeps its server
        // order.
        orderList.sortByDescending { it.isActive() }
        val listIterator: ListIterator<Order> = orderList.listIterator(orderList.size)
        var indexLastActive = -1
        // Walks backwards to find the index of the last active order; after previous(),
        // nextIndex() is that element's index. For example, active orders at 0 and 1 give 1, and
        // no active orders leave -1.
        while (listIterator.hasPrevious()) {
            val order = listIterator.previous()
            if (order.isActive()) {
                indexLastActive = listIterator.nextIndex()
                break
            }
        }
        orderList.forEachIndexed { index, order ->
            calendar.time = order.createdDateTime
            if (lastYear != calendar[Calendar.YEAR] || lastMonth != calendar[Calendar.MONTH]) {
                lastYear = calendar[Calendar.YEAR]
                lastMonth = calendar[Calendar.MONTH]
                loadedOrders.add(DateHeader(order.createdDateTime!!))
            }
            loadedOrders.add(OrderItem(order))

            // At most one support entry is added per page. With no active orders it goes at
            // position 1: after the first header, or after the first order if that month already
            // had a header. Otherwise it goes right after the last active order's entry.
            if (FeatureRepository.isChatEnabled && loadedOrders.filter { it is SupportItem }.isEmpty()) {
                val supportItem = SupportItem()
                when (indexLastActive) {
                    -1 -> {
                        loadedOrders.add(1, supportItem)
                    }
                    index -> {
                        loadedOrders.add(supportItem)
                    }
                    else -> {
                    }
                }
            }
        }
        if (loadedOrders.size != 0) {
            orders.addAll(loadedOrders)
            ordersLiveData.postValue(OrdersLoadData(orders, loadedOrders))
        }
        // The empty state is shown only when neither this page nor the last posted batch added
        // anything.
        if ((ordersLiveData.value?.newOrders?.size ?: 0) == 0 && loadedOrders.size == 0) {
            showEmptyState.postValue(true)
        }
        // A page shorter than COUNT_ORDERS_PAGINATION ends paging, and later getOrders calls do
        // nothing.
        if (loadedOrders.size < COUNT_ORDERS_PAGINATION) isNextOrdersExists = false
    }

    fun editOrder(orderId: String) {
        val cartUtils = UtkonosApplication.getApp().cartUtils
        // When the cart is not empty, no request is sent. A failed request only hides progress and
        // reports to monitoring, and it emits no edit state.
        if (cartUtils.isEmptyCart()) {
            showProgress.postValue(true)
            CartFromOrderAddRequest(editOrderListener).add(orderId, true)
        } else {
            orderEditState.postValue(OrderEditState.CartNotEmpty)
        }
    }

    fun loadOrder(orderId: String) {
        OrderLookupRequest(loadOrderByIdListener).get(orderId, true, false, UtkonosApplication.getApp().isReadyToPayByGooglePay, UtkonosApplication.getApp().isReadyToPayBySamsungPay)
    }
}

/**
 * Page size for order searches.
 */
const val COUNT_ORDERS_PAGINATION: Int = 10
