/*
 * Shows the user's order history as a paged list with sticky date headers and a support-chat row,
 * and routes order actions (details, repeat, edit, cancel edit, template, rating, QR) to dialogs
 * or screens. OrderHistoryViewModel owns loading and edit logic; its LiveData drives the empty,
 * progress and list states here, and order edit outcomes trigger navigation or a confirmation
 * dialog. Edit and cancel flows share editOrderId and needLoadUpdatedOrder across calls: a row
 * action sets them, a dialog result clears the cart, and onCartCleared reads them to decide the
 * next model call.
 */
package ru.torletor.lentochka.presentation.orderlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fr.castorflex.android.circularprogressbar.CircularProgressBar

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.torletor.lentochka.R
import ru.torletor.lentochka.SettingsManager
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.api.body.Order
import ru.torletor.lentochka.api.requests.CartTemplateCreateRequest
import ru.torletor.lentochka.events.CartClearedEvent
import ru.torletor.lentochka.events.CartFromOrderAddEvent
import ru.torletor.lentochka.fragment.BaseFragment
import ru.torletor.lentochka.presentation.order.AddToTemplateConfirmationDialogFragment
import ru.torletor.lentochka.presentation.order.GenerateQRCodeFragment
import ru.torletor.lentochka.presentation.order.OrderDetailsFragment
import ru.torletor.lentochka.presentation.order.OrderEditCancelConfirmationDialogFragment
import ru.torletor.lentochka.presentation.order.OrderEditConfirmationDialogFragment
import ru.torletor.lentochka.presentation.order.RateOrderFragment
import ru.torletor.lentochka.presentation.templates.CartTemplateChangeFragment
import ru.torletor.lentochka.view.UtkonosTextView
import ru.torletor.chat_gui.external.EltebexChatFragment

import tellh.com.stickyheaderview_rv.StickyHeaderView
import tellh.com.stickyheaderview_rv.adapter.DataBean
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter
import tellh.com.stickyheaderview_rv.adapter.ViewBinder

import timber.log.Timber

class OrderHistoryFragment : BaseFragment() {

    /**
     * Scoped to this fragment, so loaded pages survive view recreation as long as the fragment
     * instance does.
     */
    private val model: OrderHistoryViewModel by viewModels()

    /**
     * Created with the fragment rather than the view, so its rows outlive onDestroyView; initView
     * relies on this to reshow an already filled list.
     */
    private val stickyHeaderViewAdapter = StickyHeaderViewAdapter(ArrayList<DataBean>())
    /**
     * Set when the repeat dialog opens and read later by onCartFromOrderAdd to log each item of
     * that order; stays null until a repeat is started.
     */
    private var repeatedOrder: Order? = null
    /**
     * Chosen by the last row action: false after an edit press, true after a cancel-edit press;
     * onCartCleared branches on it.
     */
    private var needLoadUpdatedOrder = false
    /**
     * Empty until onEditOrder or onEditOrderCancel runs; onCartCleared passes it to the model as
     * it is.
     */
    private var editOrderId: String = ""

    /**
     * Passed to CartTemplateChangeFragment in onOrderCreateTemplate; success hides the progress
     * indicator and shows a confirmation message.
     */
    private val cartTemplateCreateListener = object : CartTemplateCreateRequest.CartTemplateCreateListener {
        override fun onCartTemplateCreated() {
            showProgressState(false)
            getBaseActivity().showInfoMessage("\u0428\u0430\u0431\u043b\u043e\u043d \u0441\u043e\u0445\u0440\u0430\u043d\u0451\u043d")
        }

        override fun onCartTemplateCreateError(error: String) {
        }
    }

    /**
     * The first page is requested before any view exists; its result reaches the screen through
     * ordersLiveData once initModel starts observing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sendInitialAnalytics()

        model.getOrders()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // support options menu in container activity
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.fragment_order_history, container, false)
    }

    /**
     * initView attaches the adapter that the observers registered in initModel write into.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        initModel()

        // Removes a hidden order from the model's list; the bundle id may be null if the sender
        // omits it.
        setFragmentResultListener("REQUEST_KEY_HIDE_ORDER") { _, bundle ->
            val orderId = bundle.getString("KEY_HIDE_ORDER_ID")
            model.deleteFromList(orderId)
        }

        // Confirming an edit over a non-empty cart clears the cart; onCartCleared continues the
        // edit when a CartClearedEvent is received.
        setFragmentResultListener("REQUEST_CODE_ORDER_EDIT_CONFIRMATION") { _, _ ->
            UtkonosApplication.getApp().cartUtils.clearCart()
        }

        // Cancelling an edit also clears the cart first; with needLoadUpdatedOrder set,
        // onCartCleared then reloads the order instead of editing it.
        setFragmentResultListener("REQUEST_CODE_ORDER_EDIT_CANCEL") { _, _ ->
            UtkonosApplication.getApp().cartUtils.clearCart()
        }
    }

    private fun initView() {
        // Toolbar and list ids come from the ru.torletor R class, not this module's R.
        getBaseActivity().setSupportActionBar(requireView().findViewById(ru.torletor.R.id.toolbar))
        requireView().findViewById<UtkonosTextView?>(ru.torletor.R.id.toolbar_title)?.text = getString(
            R.string.title_activity_order_history
        )
        requireView().findViewById<Toolbar?>(ru.torletor.R.id.toolbar)?.setNavigationIcon(R.drawable.ic_back)
        requireView().findViewById<RecyclerView?>(ru.torletor.R.id.orderHistoryList)?.layoutManager =
            LinearLayoutManager(context)
        // canScrollVertically(1) is false only at the bottom edge, so each scroll state change
        // there asks the model for more orders.
        requireView().findViewById<RecyclerView?>(ru.torletor.R.id.orderHistoryList)?.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // load the next page once the list is scrolled to the end
                    if (!recyclerView.canScrollVertically(1)) {
                        model.getOrders()
                    }
                }
            })
        // One binder per row type: orders, date headers and the support-chat row; onOrderListener
        // is already initialized here because property initializers run at construction.
        val adapter = stickyHeaderViewAdapter
            .RegisterItemType(OrderAdapter(onOrderListener))
            .RegisterItemType(DateHeaderViewBinder())
            .RegisterItemType(SupportViewBinder())
        requireView().findViewById<RecyclerView?>(ru.torletor.R.id.orderHistoryList)?.adapter = adapter
        adapter.setDataSetChangeListener(object : StickyHeaderViewAdapter.DataSetChangeListener {
            override fun remove(position: Int) {
            }

            override fun onClearAll() {
            }
        })
        // The adapter may still hold rows from a previous view, so the list is made visible
        // without waiting for new data.
        if (stickyHeaderViewAdapter.getDisplayListSize() > 0) {
            changeLayoutState(true)
        }
    }

    private fun initModel() {
        // The model reports emptiness, so the flag is inverted to mean orders exist.
        model.getEmptyState().observe(viewLifecycleOwner, {
            changeLayoutState(!it)
        })

        model.getProgressState().observe(viewLifecycleOwner, {
            showProgressState(it)
        })

        // Picks a full refresh or an append. With 10 rows shown and 20 loaded orders, 10 < 20, so
        // only newOrders are appended; with 0 rows, or 10 rows against 9 loaded, the whole loaded
        // list replaces the adapter content.
        model.ordersLiveData.observe(viewLifecycleOwner, {
            val loadedOrderList = it.loadedOrders
            val newOrderList = it.newOrders
            val emptyListFlag = 0 == stickyHeaderViewAdapter.itemCount
            // itemCount counts every displayed row, so a loaded list no longer than the current
            // display is treated as changed or shrunk and redrawn whole.
            val dataNotChangedFlag = stickyHeaderViewAdapter.itemCount >= loadedOrderList.size
            if (emptyListFlag || dataNotChangedFlag) {
                refreshOrders(loadedOrderList)
            } else {
                addOrders(newOrderList)
            }
        })

        model.getOrderEditStateLiveData().observe(viewLifecycleOwner, {
            when (it) {
                is OrderEditState.CartFromOrderCreated -> {
                    // The cart built from the order is shown in place of this screen, and the cart
                    // badge in the menu is updated with the new cart.
                    getBaseActivity().popBackStackOld()
                    getBaseActivity().startShoppingCart()
                    getBaseActivity().updateMenuCartView(it.cartList)
                }
                is OrderEditState.CartNotEmpty -> {
                    // DialogFragment.show throws IllegalStateException after the state is saved;
                    // such failures are only logged and the dialog is skipped.
                    try {
                        showOrderEditConfirmationDialogFragment()
                    } catch (e: NullPointerException) {
                        Timber.e(e)
                    } catch (e: IllegalStateException) {
                        Timber.e(e)
                    }
                }
            }
        })
    }

    private fun showOrderEditConfirmationDialogFragment() {
        // Shown on parentFragmentManager, the same manager that setFragmentResultListener
        // registers on, so its result can reach the listener set in onViewCreated.
        OrderEditConfirmationDialogFragment.newInstance().show(parentFragmentManager, javaClass.simpleName)
    }

    private fun sendInitialAnalytics() {
        // The previous screen name is read from settings and falls back to "unknown" when missing.
        AnalyticsImpl.logEvent(3, "OrderHistoryFragment", "Start order history list")
        AnalyticsImpl.logViewOrderHistoryEvent(
            SettingsManager.getInstance().getString("previous_screen", "unknown"))
    }

    /**
     * Appending keeps the rows already shown and adds only the new page.
     */
    private fun addOrders(orderList: List<DataBean>) {
        changeLayoutState(true)
        stickyHeaderViewAdapter.append(orderList)
    }

    private fun refreshOrders(orderList: List<DataBean>) {
        changeLayoutState(true)
        stickyHeaderViewAdapter.refresh(orderList)
    }

    /**
     * Toggles between the empty placeholder and the sticky-header list; the findViewById results
     * are null-checked, so a missing view is skipped silently.
     */
    private fun changeLayoutState(ordersExists: Boolean) {
        if (ordersExists) {
            requireView().findViewById<FrameLayout?>(ru.torletor.R.id.emptyOrdersListLayout)?.visibility = View.GONE
            requireView().findViewById<StickyHeaderView?>(ru.torletor.R.id.stickyHeaderView)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<FrameLayout?>(ru.torletor.R.id.emptyOrdersListLayout)?.visibility = View.VISIBLE
            requireView().findViewById<StickyHeaderView?>(ru.torletor.R.id.stickyHeaderView)?.visibility = View.GONE
        }
    }

    private fun showProgressState(showProgress: Boolean) {
        if (showProgress) {
            requireView().findViewById<CircularProgressBar?>(ru.torletor.R.id.progress)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<CircularProgressBar?>(ru.torletor.R.id.progress)?.visibility = View.GONE
        }
    }

    /**
     * Receives row actions from OrderAdapter; most dialogs are shown inside try blocks so a
     * detached or saved-state fragment only logs the error.
     */
    private val onOrderListener = object : OrderAdapter.OnOrderListener {
        override fun onOrderClick(order: Order) {
            try {
                startFragment(OrderDetailsFragment.newInstance(order))
            } catch (e: NullPointerException) {
                Timber.e(e)
            }
        }

        override fun onOrderRepeat(order: Order) {
            try {
                // Stored before the dialog opens so the later CartFromOrderAddEvent can be tied to
                // this order.
                repeatedOrder = order
                AddToTemplateConfirmationDialogFragment.newInstance(order.Id).show(childFragmentManager,
                    javaClass.simpleName)
            } catch (e: NullPointerException) {
                Timber.e(e)
            } catch (e: IllegalStateException) {
                Timber.e(e)
            }
        }

        override fun onEditOrder(orderId: String) {
            AnalyticsImpl.logEditOrderPressed("order_history")
            editOrderId = orderId
            // Cleared so that, if the cart has to be emptied first, onCartCleared retries
            // editOrder rather than reloading.
            needLoadUpdatedOrder = false
            model.editOrder(orderId)
        }

        override fun onEditOrderCancel(orderId: String) {
            AnalyticsImpl.logCancelEditOrderPressed("order_history")
            editOrderId = orderId
            // Set before the dialog so that a confirmed cancel, after the cart clears, makes
            // onCartCleared reload the order.
            needLoadUpdatedOrder = true
            OrderEditCancelConfirmationDialogFragment.newInstance().show(parentFragmentManager, javaClass.simpleName)
        }

        override fun onOrderCreateTemplate(order: Order) {
            try {
                childFragmentManager.apply {
                    // The item count and the "order_history" label are passed along with the order
                    // id; the fragment reports back through cartTemplateCreateListener.
                    val cartTemplateFragment = CartTemplateChangeFragment.newInstance(order.Id,
                        CartTemplateChangeFragment.Mode.Add, order.OrderItemList.size,
                        "order_history").apply {
                        setCartTemplateChangeListener(cartTemplateCreateListener)
                    }
                    cartTemplateFragment.show(this, cartTemplateFragment::class.java.simpleName)
                }
            } catch (e: NullPointerException) {
                Timber.e(e)
            } catch (e: IllegalStateException) {
                Timber.e(e)
            }
        }

        override fun onOrderRate(order: Order) {
            try {
                childFragmentManager.apply {
                    // Looking up the tag first means a repeated tap while a rating dialog is open
                    // does not stack a second one.
                    val rateOrderFragment = findFragmentByTag(RATE_ORDER_FRAGMENT_TAG) as RateOrderFragment?
                    if (rateOrderFragment == null) {
                        RateOrderFragment.newInstance(order).show(this, RATE_ORDER_FRAGMENT_TAG)
                    }
                }
            } catch (e: IllegalStateException) {
                Timber.e(e)
            }
        }

        override fun onOrderShowQr(order: Order) {
            getBaseActivity().startFragmentFromTopToBottom(
                GenerateQRCodeFragment.newInstance(order.FoodboxReceiveQr, order.FoodboxReceiveCode))
        }
    }

    /**
     * Delivered on the main thread, so UI calls here are allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCartFromOrderAdd(cartFromOrderAddEvent: CartFromOrderAddEvent?) {
        showInfoMessage("\u0417\u0430\u043a\u0430\u0437 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d \u0432 \u043a\u043e\u0440\u0437\u0438\u043d\u0443")
        // Logs one add-to-cart analytics event per item of the repeated order; nothing is logged
        // if no repeat was started.
        repeatedOrder?.OrderItemList?.forEach {
            AnalyticsImpl.logAddToCartEvent("repeat_order", it)
        }
    }

    /**
     * Second step of the edit and cancel flows: the flag set by the last row action decides
     * between reloading and editing the same editOrderId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCartCleared(cartClearedEvent: CartClearedEvent?) {
        if (needLoadUpdatedOrder) {
            model.loadOrder(editOrderId)
            return
        }
        model.editOrder(editOrderId)
    }

    /**
     * Binds DateHeader items, which the sticky-header list uses as group headers, to a single text
     * view.
     */
    inner class DateHeaderViewBinder : ViewBinder<DateHeader, DateHeaderViewBinder.ViewHolder>() {

        public override fun provideViewHolder(itemView: View): ViewHolder {
            return ViewHolder(itemView)
        }

        override fun bindView(adapter: StickyHeaderViewAdapter, holder: ViewHolder, position: Int,
                              entity: DateHeader) {
            holder.tvPrefix.text = entity.header
        }

        override fun getItemLayoutId(adapter: StickyHeaderViewAdapter): Int {
            return R.layout.item_order_history_header
        }

        inner class ViewHolder(rootView: View) : ViewBinder.ViewHolder(rootView) {
            var tvPrefix: TextView = rootView.findViewById(R.id.header) as TextView
        }
    }

    /**
     * Binds the support row; it has no data to show, only a click action.
     */
    inner class SupportViewBinder : ViewBinder<SupportItem, SupportViewBinder.SupportViewHolder>() {
        override fun provideViewHolder(itemView: View): SupportViewHolder {
            return SupportViewHolder(itemView)
        }

        override fun bindView(
            adapter: StickyHeaderViewAdapter, holder: SupportViewHolder, position: Int, entity: SupportItem?,
        ) {
            // The listener is set again on every bind, and each tap logs analytics and opens the
            // chat screen from bottom to top.
            holder.itemView.setOnClickListener {
                AnalyticsImpl.logViewChat("orders_list")
                getBaseActivity().startFragmentFromBottomToTop(EltebexChatFragment())
            }
        }

        override fun getItemLayoutId(adapter: StickyHeaderViewAdapter): Int {
            return R.layout.layout_support_chat_button
        }

        inner class SupportViewHolder(rootView: View) : ViewBinder.ViewHolder(rootView)
    }

    companion object {
        /**
         * Tag used both to show RateOrderFragment and to find an already open instance.
         */
        private const val RATE_ORDER_FRAGMENT_TAG = "RateOrderFragment"

        @JvmStatic
        fun newInstance(): OrderHistoryFragment {
            return OrderHistoryFragment()
        }
    }
}
