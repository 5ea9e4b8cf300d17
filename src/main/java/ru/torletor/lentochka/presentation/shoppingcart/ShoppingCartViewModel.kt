/*
 * Backs the shopping cart screen by sending cart requests for item delete, delivery interval and
 * promocode, whose listeners feed into one another. It also exposes one-off events for cart
 * refresh, edit-order limits and order-update results. After a delete or a promocode change, the
 * stored delivery interval is re-sent and a one-second timer posts a refresh on the main thread.
 * Shared cart state lives in the application's cartUtils, not in this class. Order limits and
 * order updates go through the backend API in coroutines tied to the ViewModel, and clearing the
 * ViewModel also stops the timer.
 */
package ru.torletor.lentochka.presentation.shoppingcart

import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

import ru.torletor.lentochka.FeatureRepository
import ru.torletor.lentochka.PromocodeLocation
import ru.torletor.lentochka.SettingsManager
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.api.body.CartList
import ru.torletor.lentochka.api.body.DeliveryInterval
import ru.torletor.lentochka.api.body.DeliveryIntervalList
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.api.requests.CartItemDeleteRequest
import ru.torletor.lentochka.api.requests.CartModifyRequest
import ru.torletor.lentochka.api.requests.CartPromocodeRequest
import ru.torletor.lentochka.api.requests.UserAddressDeliveryIntervalSearchRequest
import ru.torletor.lentochka.events.PromocodeAddedEvent
import ru.torletor.lentochka.events.PromocodeApplyErrorEvent
import ru.torletor.lentochka.presentation.SingleLiveEvent
import ru.torletor.lentochka.utils.selectedAddress
import ru.torletor.tools.ToolsModule
import ru.torletor.tools.backend.BackendApi
import ru.torletor.tools.backend.pojo.OrderUpdateGetLimitResponseBody
import ru.torletor.tools.backend.pojo.OrderUpdateResponseBody

import timber.log.Timber

class ShoppingCartViewModel : ViewModel() {

    private val refreshCartLiveData: SingleLiveEvent<Any> = SingleLiveEvent()
    private val editOrderLimitsLiveData: SingleLiveEvent<OrderUpdateGetLimitResponseBody> = SingleLiveEvent()
    private val editOrderResultLiveData: SingleLiveEvent<OrderUpdateState> = SingleLiveEvent()

    private var updateCartTimer: Timer? = null
    var openCartLogSent: Boolean = false
    /**
     * Bound to the main looper, so runnables posted from the timer thread run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    var presentGoods = arrayListOf<GoodsItem>()
    var unpresentGoods = arrayListOf<GoodsItem>()
    var expiredGoods = arrayListOf<GoodsItem>()

    var promocode: String = ""


    /**
     * Client for the coroutine-based order edit calls below; the cart calls use their own request
     * classes instead.
     */
    val backendApi: BackendApi = ToolsModule.provideBackendApi()

    fun onDeleteCartItem(goodsItem: GoodsItem) {
        CartItemDeleteRequest(cartItemDeleteListener).delete(goodsItem)
    }


    /**
     * Returns the list from cartUtils only when the feature flag is on; otherwise it returns a
     * fresh empty list.
     */
    fun forgottenGoods(): ArrayList<GoodsItem> {
        return if (FeatureRepository.isForgottenGoodsEnabled) UtkonosApplication.getApp().cartUtils.forgottenGoods
        else arrayListOf()
    }



    fun refreshCartEvent(): LiveData<Any> {
        return refreshCartLiveData
    }

    fun getEditOrderLimits(): LiveData<OrderUpdateGetLimitResponseBody> {
        return editOrderLimitsLiveData
    }

    fun getEditOrderResult(): LiveData<OrderUpdateState> {
        return editOrderResultLiveData
    }

    /**
     * Promocodes are enabled here only for the two placements that include the cart.
     */
    fun isPromocodeEnabled(): Boolean {
        return (FeatureRepository.promocodeLocation == PromocodeLocation.CART ||
                FeatureRepository.promocodeLocation == PromocodeLocation.CHECKOUT_AND_CART)
    }

    fun startRefreshCartTimer() {
        val runnable = Runnable {
            // The value is null and only the emission matters; cartModifyListener posts true on
            // the same event.
            refreshCartLiveData.postValue(null)
        }
        // Stopping any earlier timer first keeps only one timer alive, so two calls within a
        // second restart the one-second wait rather than firing twice.
        stopRefreshCartTimer()
        updateCartTimer = Timer().also { timer ->
            // One-shot task, 1000 ms after scheduling, run on the Timer's own thread. The timer is
            // cancelled once it has fired, so its thread ends.
            timer.schedule(UpdateCartTask(Runnable {
                // Reached through the handler, so this cancel and the refresh post happen on the
                // main thread, not on the timer thread.
                timer.cancel()
                runnable.run()
            }), 1000)
        }
    }

    override fun onCleared() {
        // Stops a pending timer so its thread does not outlive the ViewModel.
        stopRefreshCartTimer()
        super.onCleared()
    }

    fun stopRefreshCartTimer() {
        // cancel drops the scheduled task and purge removes it from the queue; clearing the field
        // records that no timer is running.
        updateCartTimer?.apply {
            cancel()
            purge()
            updateCartTimer = null
        }
    }


    fun getIntervals() {
        // Prefers the currently selected address object and falls back to the id stored under the
        // useraddress_selected setting.
        val selectedAddressId: String = (selectedAddress()?.Id ?:
        SettingsManager.getInstance().getString("useraddress_selected", ""))
        UserAddressDeliveryIntervalSearchRequest(getIntervalsListener).get(selectedAddressId)
    }

    fun setDeliveryIntervalAsTarget(deliveryInterval: DeliveryInterval) {
        // The interval is stored in cartUtils before the request, so it stays chosen locally even
        // if the modify call fails.
        UtkonosApplication.getApp().cartUtils.deliveryInterval = deliveryInterval
        val params = Bundle()
        params.putString("deliveryIntervalId", deliveryInterval.Id)
        // On success cartModifyListener posts a cart refresh; on error it only logs.
        CartModifyRequest(cartModifyListener).modify(params)
    }

    fun onApplyPromocode(promocode: String) {
        CartPromocodeRequest(promocodeListener).add(promocode)
    }

    fun onClearPromocode() {
        CartPromocodeRequest(promocodeListener).clear()
    }

    private val cartItemDeleteListener = object : CartItemDeleteRequest.CartItemDeleteListener {
        override fun onCartItemDeleted(cartList: CartList) {
            setupIntervalAndUpdateCart()
        }

        override fun onCartItemDeleteError(error: String?) {
            Timber.e(error)
        }
    }

    private val getIntervalsListener = object : UserAddressDeliveryIntervalSearchRequest.UserAddressDeliveryIntervalSearchListener {
        override fun onUserAddressDeliveryIntervalSearchComplete(deliveryIntervalList: DeliveryIntervalList?) {
            // Express intervals come before planned ones, so the fallback below picks the first
            // express interval when there is one.
            val intervals = arrayListOf<DeliveryInterval>().apply {
                addAll(deliveryIntervalList!!.expressDeliveryIntervals)
                addAll(deliveryIntervalList.plannedDeliveryIntervals)
            }
            // If the stored interval's Id is among the results, that interval is kept; otherwise
            // the first one is used, and an empty list sends nothing.
            val newInterval = intervals.firstOrNull {
                it.Id == UtkonosApplication.getApp().cartUtils.deliveryInterval?.Id
            } ?: intervals.firstOrNull()
            newInterval?.also {
                setDeliveryIntervalAsTarget(it)
            }
        }

        override fun onUserAddressDeliveryIntervalSearchError(error: String?) {
            Timber.e(error)
        }
    }

    private val cartModifyListener = object : CartModifyRequest.CartModifyListener {
        override fun onCartModified() {
            refreshCartLiveData.postValue(true)
        }

        override fun onCartModifyError(error: String?) {
            Timber.e(error)
        }
    }

    private val promocodeListener = object : CartPromocodeRequest.CartPromocodeAddListener {
        override fun onCartPromocodeAdded(promocode: String?) {
            // Re-sends the interval and schedules a refresh before announcing the code; the
            // description is read from cartUtils at this moment.
            setupIntervalAndUpdateCart()
            EventBus.getDefault().post(PromocodeAddedEvent(promocode, UtkonosApplication.getApp().cartUtils.cartPromocodeDescription))
        }

        override fun onCartPromocodeCleared() {
            setupIntervalAndUpdateCart()
        }

        override fun onCartPromocodeAddError(promocode: String?, error: String?) {
            Timber.e(error)
            // Failures are logged, reported to monitoring and broadcast on the default EventBus
            // with the rejected code and the error.
            ToolsModule.provideMonitoring().promocodeUseFailed(promocode, error)
            EventBus.getDefault().post(PromocodeApplyErrorEvent(promocode, error))
        }
    }

    private fun setupIntervalAndUpdateCart() {
        val app = UtkonosApplication.getApp()
        val utils = app.cartUtils
        val selectedInterval = utils.deliveryInterval
        // With no stored interval no modify request is sent and only the timer triggers the
        // refresh; with one, both the modify callback and the timer can signal a refresh.
        selectedInterval?.apply {
            setDeliveryIntervalAsTarget(this)
        }
        startRefreshCartTimer()
    }

    fun getLimits() {
        viewModelScope.launch {
            val response = backendApi.orderUpdateGetLimit()
            val result = response.result
            if (result != null) {
                // Only a non-null result is published; on failure no event is posted and the error
                // is only logged.
                editOrderLimitsLiveData.postValue(result)
            } else {
                val message = response.error?.message ?: "unknown error while retrieving edit order limits"
                Timber.e(message)
            }
        }
    }

    fun updateOrder() {
        viewModelScope.launch {
            val response = backendApi.updateOrder()
            val result = response.result
            if (result != null) {
                editOrderResultLiveData.postValue(OrderUpdateState.OrderUpdated(result))
            } else {
                val errorMessage = response.error?.message ?: "unknown error while retrieving edit order limits"
                // Unlike getLimits, failures are also published, as OrderUpdateError carrying the
                // backend message or a fixed fallback text.
                editOrderResultLiveData.postValue(OrderUpdateState.OrderUpdateError(errorMessage))
                Timber.e(errorMessage)
            }
        }
    }

    /**
     * Inner so it can reach handler; run executes on the timer thread and hands the work to the
     * main thread with no extra delay.
     */
    inner class UpdateCartTask(private val updateCart: Runnable) : TimerTask() {
        override fun run() {
            handler.postDelayed(updateCart, 0)
        }
    }
}
