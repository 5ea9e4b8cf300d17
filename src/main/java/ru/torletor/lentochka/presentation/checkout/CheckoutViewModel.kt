/*
 * Runs the checkout screen state: the chosen address, delivery intervals, payment types and the
 * out-of-stock replacement action, all exposed as LiveData. Choosing an address starts a timer
 * that loads intervals. The intervals listener picks an interval and saves it. That loads
 * replacement actions or modifies the cart directly, and a successful cart change reloads payment
 * types, which may reassign the default bound card. orderParameters is the shared state that
 * gathers every choice and is read when the cart is modified. The timer stops on ON_PAUSE, but
 * only when a lifecycle owner has registered this instance as an observer.
 */
package ru.torletor.lentochka.presentation.checkout

import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.viewModelScope
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import ru.torletor.lentochka.Cache
import ru.torletor.lentochka.FeatureRepository
import ru.torletor.lentochka.PromocodeLocation
import ru.torletor.lentochka.R
import ru.torletor.lentochka.SettingsManager
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.api.ClientError
import ru.torletor.lentochka.api.body.DeliveryInterval
import ru.torletor.lentochka.api.body.DeliveryIntervalList
import ru.torletor.lentochka.api.body.DeliveryTypeList
import ru.torletor.lentochka.api.body.UserAddressList
import ru.torletor.lentochka.api.network.UtkonosAnswer
import ru.torletor.lentochka.api.requests.CartModifyRequest
import ru.torletor.lentochka.api.requests.CartPromocodeRequest
import ru.torletor.lentochka.api.requests.CartPromocodeRequest.CartPromocodeAddListener
import ru.torletor.lentochka.api.requests.DeliveryTypeRequest
import ru.torletor.lentochka.api.requests.OrderBuyerNoteSaveCartRequest
import ru.torletor.lentochka.api.requests.UserAddressAddRequest
import ru.torletor.lentochka.api.requests.UserAddressAddRequest.UserAddressAddListener
import ru.torletor.lentochka.api.requests.UserAddressDeliveryIntervalSearchRequest
import ru.torletor.lentochka.api.requests.UserAddressDeliveryIntervalSearchRequest.UserAddressDeliveryIntervalSearchListener
import ru.torletor.lentochka.api.requests.UserAddressSearchRequest
import ru.torletor.lentochka.api.requests.UserAddressSearchRequest.UserAddressSearchListener
import ru.torletor.lentochka.bloc.BlocSupervisor
import ru.torletor.lentochka.events.NetworkErrorEvent
import ru.torletor.lentochka.fragment.order.OrderParameters
import ru.torletor.lentochka.presentation.SingleLiveEvent
import ru.torletor.lentochka.presentation.selectAddress.SelectAddressDeliveryEvent
import ru.torletor.lentochka.presenters.CartUtils
import ru.torletor.lentochka.utils.userAddresses
import ru.torletor.tools.ToolsModule
import ru.torletor.tools.backend.pojo.CreditCard
import ru.torletor.tools.backend.pojo.PaymentType
import ru.torletor.tools.backend.pojo.PaymentTypeData
import ru.torletor.tools.backend.pojo.PaymentTypesResult
import ru.torletor.tools.backend.pojo.ReplacementAction
import ru.torletor.tools.backend.pojo.UserAddress
import timber.log.Timber

class CheckoutViewModel(application: Application) :
    AndroidViewModel(application), LifecycleObserver {
    /**
     * Set by getAddressDeliveryIntervals and updateAddresses; observed through
     * onChangeDeliveryAddress.
     */
    private val deliveryAddressText = MutableLiveData<String>()
    /**
     * At most one live timer: startRefreshDeliveryIntervalTimer cancels the old one before
     * replacing it. onLifecyclePause cancels it but keeps the reference.
     */
    private var refreshDeliveryIntervalTimer: Timer? = null
    /**
     * True when an interval load is started; false when the intervals listener reports success or
     * error.
     */
    private val deliveryIntervalProgress: SingleLiveEvent<Boolean> = SingleLiveEvent()
    private val _addCardFormUrl: SingleLiveEvent<String> = SingleLiveEvent()
    private val intervals = MutableLiveData<List<DeliveryInterval>>()
    /**
     * Null means no interval is chosen yet. The intervals listener then falls back to the cart's
     * stored interval, or to the earliest one.
     */
    private val _selectedInterval = MutableLiveData<DeliveryInterval?>()

    private val paymentTypeProgress: SingleLiveEvent<Boolean> = SingleLiveEvent()
    /**
     * Holds one of STATUS_ERROR, STATUS_NORMAL or STATUS_PASS from the companion object.
     */
    private val paymentTypeStatus = MutableLiveData<Int>()
    private val paymentTypeText = MutableLiveData<String>()
    /**
     * Latest full payment-types result, posted on each successful getPaymentTypes.
     */
    val paymentTypesHolder = MutableLiveData<PaymentTypesResult>()
    val paymentData: MutableLiveData<PaymentTypeData> = MutableLiveData()
    private val alertMessage: SingleLiveEvent<String> = SingleLiveEvent()
    private val infoMessage: SingleLiveEvent<String> = SingleLiveEvent()

    val replacementActionsProgress = SingleLiveEvent<Boolean>()
    /**
     * Empty or null until loadReplacementActions posts a list. saveAddressDeliveryInterval checks
     * this to decide between loading and modifying the cart.
     */
    val replacementActions: MutableLiveData<List<ReplacementAction>> = MutableLiveData()
    val selectedReplacementAction = MutableLiveData<ReplacementAction?>()
    val hasVisitedDeliveryScreen = MutableLiveData(false)

    val addressSaved = SingleLiveEvent<Boolean>()
    private val _selectedAddress = MutableLiveData<UserAddress>()
    /**
     * Collects address, interval, payment, note and replacement choices. getPaymentTypes reads its
     * pay flags and cartModify sends its interval, action and door flag.
     */
    var orderParameters = OrderParameters()
    /**
     * Refilled on each successful getPaymentTypes and empty until then. paymentType, assignedCards
     * and isBindingAvailable all search it.
     */
    val paymentTypeList = ArrayList<PaymentType>()

    private val cartUtils: CartUtils = UtkonosApplication.getApp().cartUtils

    /**
     * Listens to BlocSupervisor events for the whole viewModelScope lifetime. A SelectAddress
     * event whose id matches none of userAddresses() leaves the current selection unchanged.
     */
    init {
        viewModelScope.launch {
            BlocSupervisor.onEventProcessed.collect {
                if (it is SelectAddressDeliveryEvent.SelectAddress) {
                    userAddresses().firstOrNull { address -> address.Id == it.id }?.let { address ->
                        _selectedAddress.value = address
                    }
                }
            }
        }
    }

    fun isAddressEditingEnabled() = FeatureRepository.isAddressCheckoutEnabled
    /**
     * True for both the checkout-only and the checkout-and-cart promocode locations.
     */
    fun isPromocodeEnabled() = FeatureRepository.promocodeLocation == PromocodeLocation.CHECKOUT
            || FeatureRepository.promocodeLocation == PromocodeLocation.CHECKOUT_AND_CART

    /**
     * The flags are written before the interval is saved again, so the cart modification sent by
     * that save carries the new DontCallDoor value. The pay flags only take effect on the next
     * getPaymentTypes. The note is sent even when no interval is selected.
     */
    fun setOrderAdditionalParameters(
        dontCallDoor: Boolean,
        orderNote: String,
        samsungPayEnabled: Boolean = false,
        googlePayEnabled: Boolean = false
    ) {
        orderParameters.mDontCallDoor = dontCallDoor
        orderParameters.orderNote = orderNote
        orderParameters.samsungPayEnabled = samsungPayEnabled
        orderParameters.googlePayEnabled = googlePayEnabled
        if (isDeliveryIntervalSelected()) {
            orderParameters.userAddressDeliveryInterval?.let { saveAddressDeliveryInterval(it) }
        }

        saveNote()
    }

    /**
     * The result is only stored in orderParameters; nothing here observes it.
     */
    fun getDeliveryTypes() {
        DeliveryTypeRequest(deliveryTypeListener).get()
    }

    private val userAddressAddListener: UserAddressAddListener =
        object : UserAddressAddListener {
            override fun onUserAddressAdded(userAddressList: UserAddressList?) {}
            // Only a modification is handled. It signals addressSaved, then reloads all addresses
            // so the selection is replaced by the server's copy with this id.
            override fun onUserAddressModified(userAddressId: String?) {
                addressSaved.postValue(true)
                updateAddresses(userAddressId!!)
            }

            override fun onUserAddressAddError(error: String?) {}
        }
    private val deliveryTypeListener: DeliveryTypeRequest.DeliveryTypeListener =
        object : DeliveryTypeRequest.DeliveryTypeListener {
            override fun onDeliveryTypeLoaded(deliveryTypeList: DeliveryTypeList?) {
                orderParameters.deliveryTypeList = deliveryTypeList
            }
        }

    /**
     * A null argument is ignored. The display name comes from paymentTypeList, so it is posted as
     * null if types have not loaded yet. Uses setValue, so it must be called on the main thread.
     */
    fun setPaymentType(paymentTypeData: PaymentTypeData?) {
        if (paymentTypeData != null) {
            paymentData.value = paymentTypeData
            orderParameters.paymentType = paymentTypeData
            paymentTypeStatus.value = STATUS_PASS
            val paymentType = paymentType(paymentTypeData.typeId)
            paymentTypeText.postValue(
                paymentType?.name
            )
        }
    }

    /**
     * Compares against the stored address from userAddresses(), not against _selectedAddress,
     * which saveAddress and submitSelectedAddress edit in place. Returns false only when all four
     * stored text fields are non-null and equal to the criteria and the vacation flag matches.
     * Example: stored flat "12", entrance "1", floor "3", notes "" with identical criteria gives
     * false, but a stored null FlatNumber gives true even when the criteria flat is also null.
     */
    fun isAddressChanged(addressEditableCriteria: AddressEditableCriteria): Boolean {
        val address = userAddresses().firstOrNull { it.Id == _selectedAddress.value?.Id }
        return !(address != null &&
                address.FlatNumber != null && addressEditableCriteria.flatNumber == address.FlatNumber &&
                address.EntranceNumber != null && addressEditableCriteria.entranceNumber == address.EntranceNumber &&
                address.FlatFloor != null && addressEditableCriteria.floor == address.FlatFloor &&
                address.Information != null && addressEditableCriteria.courierNotes == address.Information &&
                addressEditableCriteria.isVacationHome == address.IsVacationHome)
    }

    fun getAddCardFormUrl(): LiveData<String> {
        return _addCardFormUrl
    }

    fun onChangeDeliveryAddress(): LiveData<String> {
        return deliveryAddressText
    }

    /**
     * Stores a copy, so later in-place edits by saveAddress or submitSelectedAddress change the
     * copy rather than the caller's object.
     */
    fun setSelectedAddress(address: UserAddress) {
        _selectedAddress.value = address.copy()
    }

    val selectedAddress: LiveData<UserAddress>
        get() = _selectedAddress

    /**
     * False both before any load (null) and after an error, which sets an empty list.
     */
    fun hasIntervals(): Boolean {
        return intervals.value != null && intervals.value!!.isNotEmpty()
    }

    /**
     * Callbacks only use postValue, so they may run on any thread. In the success path
     * paymentTypeList must be refilled before the name lookup and reAssignDefaultCardIfNeeded,
     * because both search it. Status is posted as NORMAL and then PASS.
     */
    fun getPaymentTypes() {
        paymentTypeProgress.postValue(true)
        ToolsModule.provideBackendApi().getPaymentTypes(
            orderParameters.googlePayEnabled,
            orderParameters.samsungPayEnabled,
            {
                paymentTypesHolder.postValue(it)
                paymentTypeProgress.postValue(false)
                paymentTypeList.clear()
                paymentTypeList.addAll(it.paymentTypes)
                paymentTypeStatus.postValue(STATUS_NORMAL)
                paymentData.postValue(it.defaultPaymentType)
                val defaultPaymentType = paymentType(it.defaultPaymentType?.typeId)
                paymentTypeText.postValue(defaultPaymentType?.name)
                paymentTypeStatus.postValue(STATUS_PASS)
                orderParameters.paymentType = it.defaultPaymentType

                reAssignDefaultCardIfNeeded(it.defaultPaymentType)

                if (paymentTypeList.isEmpty())
                    ToolsModule.provideMonitoring().emptyPaymentMethods("Payment methods list is empty")
                if (it.defaultPaymentType?.typeId.isNullOrEmpty())
                    ToolsModule.provideMonitoring().noDefaultPaymentMethod("Default method string is empty")

            },
            {
                ToolsModule.provideMonitoring().emptyPaymentMethods(it)
                paymentTypeProgress.postValue(false)
                paymentTypeStatus.postValue(STATUS_ERROR)
                paymentTypeText.postValue("Нет доступных способов оплаты")

            }
        )
    }

    fun onChangePaymentTypeStatus(): LiveData<Int> {
        return paymentTypeStatus
    }

    /**
     * The two URIs are passed to the backend as the return targets for the card form. The form URL
     * arrives through getAddCardFormUrl, and failures go to monitoring and an EventBus
     * NetworkErrorEvent.
     */
    fun addCreditCard() {
        ToolsModule.provideBackendApi().addCreditCard(
            "lentochka://paymentSuccess",
            "lentochka://paymentCancel",
            { _addCardFormUrl.postValue(it) },
            {
                ToolsModule.provideMonitoring().addingPaymentCardFailed(it)
                EventBus.getDefault().post(NetworkErrorEvent(ClientError.STATUS_ERROR, it))
            }
        )
    }

    fun onChangePaymentTypeText(): LiveData<String> {
        return paymentTypeText
    }

    fun onShowDeliveryIntervalProgress(): LiveData<Boolean> {
        return deliveryIntervalProgress
    }

    fun onShowPaymentTypeProgress(): LiveData<Boolean> {
        return paymentTypeProgress
    }

    val selectedInterval: LiveData<DeliveryInterval?>
        get() = _selectedInterval

    val deliveryIntervals: LiveData<List<DeliveryInterval>>
        get() = intervals

    /**
     * Requires a selected address as well as a non-empty payment list.
     */
    fun isPaymentTypesLoaded(): Boolean {
        return _selectedAddress.value != null && paymentTypeList.size > 0
    }

    fun isAddressSelected(): Boolean {
        return _selectedAddress.value != null
    }

    fun isDeliveryIntervalSelected(): Boolean {
        return orderParameters.userAddressDeliveryInterval != null
    }

    fun showAlertMessage(): LiveData<String> {
        return alertMessage
    }

    fun showInfoMessage(): LiveData<String> {
        return infoMessage
    }

    /**
     * Edits the selected address object in place, then sends it as a modification. Nothing happens
     * when no address is selected. The result comes back through userAddressAddListener, which
     * reloads the addresses.
     */
    fun saveAddress(editableCriteria: AddressEditableCriteria) {
        _selectedAddress.value?.let {
            it.FlatNumber = editableCriteria.flatNumber
            it.FlatFloor = editableCriteria.floor
            it.EntranceNumber = editableCriteria.entranceNumber
            it.Information = editableCriteria.courierNotes
            it.IsVacationHome = editableCriteria.isVacationHome
            UserAddressAddRequest(userAddressAddListener).addressModify(it)
        }
    }

    /**
     * Applies the same edits as saveAddress but sends nothing to the server.
     */
    fun submitSelectedAddress(editableCriteria: AddressEditableCriteria) {
        _selectedAddress.value?.let {
            it.FlatNumber = editableCriteria.flatNumber
            it.FlatFloor = editableCriteria.floor
            it.EntranceNumber = editableCriteria.entranceNumber
            it.Information = editableCriteria.courierNotes
            it.IsVacationHome = editableCriteria.isVacationHome
        }
    }

    /**
     * An empty or failed search only reports to monitoring and keeps the selection. Otherwise the
     * selection becomes the address with editedAddressId; if no address has that id, the selection
     * becomes null and the address text is left as it was.
     */
    fun updateAddresses(editedAddressId: String) {
        val userAddressUpdateRequest =
            UserAddressSearchRequest(object : UserAddressSearchListener {
                override fun onUserAddressSearchLoaded(
                    userAddressList: UserAddressList?
                ) {
                    val addresses = userAddressList?.UserAddressList

                    if (addresses.isNullOrEmpty() ) {
                        ToolsModule.provideMonitoring().emptyAddresses()
                    }
                    else {
                        _selectedAddress.value = addresses.firstOrNull { it.Id == editedAddressId }
                        _selectedAddress.value?.let {
                            deliveryAddressText.value = it.address
                        }
                    }
                }

                override fun onUserAddressSearchError(error: String?) {
                    ToolsModule.provideMonitoring().emptyAddresses()
                }
            })
        userAddressUpdateRequest.get()
    }

    /**
     * TimerTask runs on the timer's own thread. The handler moves each refresh to the main looper,
     * because the intervals listener writes LiveData with setValue.
     */
    private fun startRefreshDeliveryIntervalTimer() {
        val handler = Handler(Looper.getMainLooper())
        refreshDeliveryIntervalTimer?.apply {
            cancel()
            purge()
        }
        refreshDeliveryIntervalTimer = Timer()
        // Reload the intervals right away and then every two minutes on the main thread
        refreshDeliveryIntervalTimer?.scheduleAtFixedRate(
            object : TimerTask() {
                override fun run() {
                    handler.post { refreshDeliveryIntervals() }
                }
            }, 0L, 120000L
        )
    }

    /**
     * cancel stops future runs and purge drops cancelled tasks from the timer's queue.
     */
    private fun stopRefreshDeliveryIntervalTimer(timer: Timer) {
        timer.cancel()
        timer.purge()
    }

    /**
     * Does nothing without a selected address. Results arrive in intervalsLoadListener.
     */
    fun refreshDeliveryIntervals() {
        _selectedAddress.value?.let {
            UserAddressDeliveryIntervalSearchRequest(intervalsLoadListener).get(it.Id)
        }
    }

    fun getSelectedDeliveryAddressId(): String? {
        // Prefers the first address flagged as target, else the last address, else null when there
        // are none.
        return userAddresses().firstOrNull { it.isTargetAddress }?.Id ?: userAddresses().lastOrNull()?.Id
    }

    /**
     * userAddress only supplies the displayed text. The intervals are loaded for _selectedAddress,
     * on the timer's immediate first run.
     */
    fun getAddressDeliveryIntervals(userAddress: UserAddress) {
        deliveryAddressText.value = userAddress.address

        deliveryIntervalProgress.postValue(true)

        startRefreshDeliveryIntervalTimer()
    }

    /**
     * Keeps the three copies of the interval in step: the observable selection, the cart utils and
     * the order parameters sent by cartModify.
     */
    private fun updateOrderInterval(interval: DeliveryInterval) {
        _selectedInterval.postValue(interval)
        cartUtils.setDeliveryInterval(interval)
        orderParameters.userAddressDeliveryInterval = interval
    }

    fun saveAddressDeliveryInterval(deliveryInterval: DeliveryInterval) {
        updateOrderInterval(deliveryInterval)
        // If no replacement actions are loaded yet, loading them ends in saveReplacementAction,
        // which calls cartModify, or in cartModify directly when the fetch fails. The cart is
        // modified exactly once either way.
        if (replacementActions.value.isNullOrEmpty()) loadReplacementActions() else cartModify()
    }

    // Bound cards belong to the payment type with id "302"
    fun assignedCards(): List<CreditCard> = paymentTypeList.firstOrNull { it.id == "302" }?.assignedCards ?: emptyList()
    /**
     * Null when the id is null or matches no bound card.
     */
    fun creditCard(cardId: String?): CreditCard? = assignedCards().firstOrNull { it.id == cardId }
    fun isBindingAvailable(): Boolean = paymentTypeList.any { it.id == "302" }

    /**
     * Acts only when the default is a bound card whose cardId is no longer among the assigned
     * cards. It then picks the last assigned card, publishes it and saves it as the server
     * default. Example: default card "b" with assigned cards ["a", "c"] selects "c". With no cards
     * assigned, nothing changes.
     */
    private fun reAssignDefaultCardIfNeeded(defaultPaymentData: PaymentTypeData?) {
        defaultPaymentData?.let {
            if (it.typeId == "302") {
                assignedCards().firstOrNull { card ->
                    card.id == it.cardId
                } ?: run {
                    assignedCards().lastOrNull()?.let { card ->
                        PaymentTypeData("302", card.id).also {
                            paymentData.postValue(it)
                            orderParameters.paymentType = it
                            setPaymentTypeAsDefault(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Success is ignored; failure is posted as an EventBus NetworkErrorEvent.
     */
    private fun setPaymentTypeAsDefault(paymentTypeData: PaymentTypeData) {
        ToolsModule.provideBackendApi().setPaymentTypeAsDefault(paymentTypeData.typeId!!,
          paymentTypeData.cardId, {},
            { EventBus.getDefault().post(NetworkErrorEvent(ClientError.STATUS_ERROR, it)) }
        )
    }

    /**
     * Merges the loaded intervals and immediately saves one of them, which starts the cart-modify
     * chain on every timer tick.
     */
    private val intervalsLoadListener =
        object : UserAddressDeliveryIntervalSearchListener {
            override fun onUserAddressDeliveryIntervalSearchComplete(
                deliveryIntervals: DeliveryIntervalList?
            ) {
                deliveryIntervalProgress.postValue(false)
                // A null list, or one with both parts empty, clears the selection but leaves the
                // previous intervals value in place.
                deliveryIntervals?.let { list ->
                    if (
                        list.expressDeliveryIntervals.isNullOrEmpty()
                        && list.plannedDeliveryIntervals.isNullOrEmpty()
                        ) _selectedInterval.value = null
                    else {
                        // Only the first express interval is kept, and it goes ahead of all
                        // planned ones. Example: express [E1, E2] and planned [P1, P2] give [E1,
                        // P1, P2].
                        val express = list.expressDeliveryIntervals.firstOrNull()
                        express?.intervalType = DeliveryInterval.IntervalType.EXPRESS
                        val planned = list.plannedDeliveryIntervals
                        planned.forEach { it.intervalType = DeliveryInterval.IntervalType.PLANNED }
                        val result = ArrayList<DeliveryInterval>()
                        express?.let { result.add(it) }
                        result.addAll(planned)
                        intervals.value = result
                        if (result.isEmpty()) ToolsModule.provideMonitoring().emptyIntervals("No intervals at all")
                        // Keeps the current choice, or the cart's stored interval, when it is
                        // still offered. Otherwise the choice is cleared and the interval with the
                        // smallest dateDelivery is saved.
                        if (intervals.value!!.any { it.Id == getSelectedInterval()?.Id })
                            saveAddressDeliveryInterval(getSelectedInterval()!!)
                        else {
                            _selectedInterval.postValue(null)
                            saveAddressDeliveryInterval(result.minByOrNull { it.dateDelivery }!!)
                        }
                   }
                } ?: run { _selectedInterval.value = null }
            }

            // The user's selection takes priority; without one, the interval matching the cart's
            // stored id is returned, or null.
            private fun getSelectedInterval(): DeliveryInterval? {
                _selectedInterval.value?.let { return it }
                return intervals.value?.firstOrNull() {
                    it.Id == cartUtils.deliveryInterval?.Id
                }
            }

            // Sets an empty list, so hasIntervals becomes false, and shows the error text as an
            // alert.
            override fun onUserAddressDeliveryIntervalSearchError(error: String?) {
                ToolsModule.provideMonitoring().emptyIntervals(error ?: "unknown error")
                intervals.value = emptyList()
                alertMessage.value = error
                _selectedInterval.value = null
                deliveryIntervalProgress.postValue(false)
            }
        }
    /**
     * After a successful modification the cart is refreshed and payment types are reloaded, so the
     * offered payment options follow the modified cart.
     */
    private val cartModifyRequestListener =
        object : CartModifyRequest.CartModifyListener {
            override fun onCartModified() {
                cartUtils.refreshCart()
                getPaymentTypes()
            }

            override fun onCartModifyError(error: String?) {
                ToolsModule.provideMonitoring()
                    .changingDeliveryFailed(error ?: "unknown error")
            }
        }

    /**
     * Both outcomes of saving the note are ignored.
     */
    private val orderBuyerNoteSaveCartListener =
        object : OrderBuyerNoteSaveCartRequest.OrderBuyerNoteSaveCartListener {
            override fun onOrderBuyerNoteSaved(answer: UtkonosAnswer?) {

            }

            override fun onSendNoteError(error: String?) {
            }
        }

    /**
     * Sends orderParameters.orderNote, so setOrderAdditionalParameters must write the note first.
     */
    private fun saveNote() {
        val orderBuyerNoteSaveCartRequest = OrderBuyerNoteSaveCartRequest(orderBuyerNoteSaveCartListener)
        orderBuyerNoteSaveCartRequest.sendNote(orderParameters.orderNote)
    }

    /**
     * A cached list, cast without a check, skips the network entirely. A failed fetch clears the
     * progress flag, reports the error and still modifies the cart, without a replacement action.
     */
    private fun loadReplacementActions() {
        viewModelScope.launch {
            Cache.retrieveObject("replacementActions")?.let {
                it as List<ReplacementAction>

                replacementActions.postValue(it)
                findSelectedReplacementAction(it)
                return@launch
            }
            val response = ToolsModule.provideBackendApi().replacementActions()
            val body = response.result

            if (body != null) {
                replacementActions.postValue(body.replacementActions)
                Cache.saveObject("replacementActions", body.replacementActions)
                findSelectedReplacementAction(body.replacementActions)
            } else {
                replacementActionsProgress.postValue(false)
                EventBus.getDefault().post(NetworkErrorEvent(ClientError.STATUS_ERROR, response.error?.message))
                cartModify()
            }
        }
    }

    /**
     * Uses the stored "replacement_action" setting, which defaults to 1. When no action has that
     * id, the first action is used, so the list must not be empty.
     */
    private fun findSelectedReplacementAction(replacementActions: List<ReplacementAction>) {
        val selectedActionId = SettingsManager.getInstance().getInt("replacement_action", 1)
        val selectedAction = replacementActions.firstOrNull { it.id == selectedActionId }
            ?: replacementActions.first()
        saveReplacementAction(selectedAction)
    }

    /**
     * Used both for the user's choice and for the automatic pick. Every call sends a cart
     * modification.
     */
    fun saveReplacementAction(replacementAction: ReplacementAction) {
        selectedReplacementAction.postValue(replacementAction)
        orderParameters.replacementAction = replacementAction
        cartModify()
    }

    /**
     * Sends nothing until an interval is set. The replacement action id is optional. Any
     * NullPointerException raised while building or sending the request is only logged.
     */
    private fun cartModify() {
        try {
            val bundle = Bundle()
            orderParameters.userAddressDeliveryInterval?.let {
                bundle.putString("deliveryIntervalId", it.Id)
                orderParameters.replacementAction?.let { action -> bundle.putInt("NoProductActionID", action.id) }
                bundle.putBoolean("DontCallDoor", orderParameters.mDontCallDoor)
                CartModifyRequest(cartModifyRequestListener).modify(bundle)
            }
        } catch (e: NullPointerException) {
            Timber.e(e)
        }
    }

    private fun paymentType(typeId: String?): PaymentType? {
        return paymentTypeList.firstOrNull { it.id == typeId }
    }

    /**
     * Each result is shown to the user. Success and clearing refresh the cart, and add results are
     * logged to analytics with the cart totals current at that moment.
     */
    private val promocodeListener: CartPromocodeAddListener = object : CartPromocodeAddListener {
        override fun onCartPromocodeAdded(promocode: String?) {
            infoMessage.postValue(application.getString(R.string.promo_applied))
            cartUtils.refreshCart()
            AnalyticsImpl.logApplyPromocodeEvent("success",  "checkout", promocode,
                cartUtils.cartPromocodeDescription, "",
                cartUtils.baseTotalCost, cartUtils.cart.discountValue, cartUtils.saving,
                cartUtils.totalCost, cartUtils.cart.deliveryPrice)
        }

        override fun onCartPromocodeCleared() {
            infoMessage.postValue(application.getString(R.string.promo_cancelled))
            cartUtils.refreshCart()
        }

        override fun onCartPromocodeAddError(promocode: String?, error: String?) {
            alertMessage.postValue(error)
            ToolsModule.provideMonitoring().promocodeUseFailed(promocode, error)
            AnalyticsImpl.logApplyPromocodeEvent("failure",  "checkout", promocode,
                "", error, cartUtils.baseTotalCost, cartUtils.cart.discountValue, cartUtils.saving,
                cartUtils.totalCost, cartUtils.cart.deliveryPrice)
        }
    }

    /**
     * The outcome arrives in promocodeListener.
     */
    fun onApplyPromocode(promocode: String) {
        CartPromocodeRequest(promocodeListener).add(promocode)
    }

    fun onClearPromocode() {
        CartPromocodeRequest(promocodeListener).clear()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onLifecyclePause() {
        refreshDeliveryIntervalTimer?.let { stopRefreshDeliveryIntervalTimer(it) }
    }

    companion object {
        private const val TAG = "CheckoutViewModel"
        /**
         * Values posted to paymentTypeStatus: error, loaded, or a payment type chosen.
         */
        const val STATUS_ERROR = -1
        const val STATUS_NORMAL = 0
        const val STATUS_PASS = 1
    }
}
