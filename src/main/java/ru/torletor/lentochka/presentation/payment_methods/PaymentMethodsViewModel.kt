/*
 * Builds the list of payment options shown to the user and turns the user's choices into flow
 * events. A GetPaymentMethods action fetches payment types from the backend and stores the raw
 * list and the default choice. It then flattens the active types into headers, cards and
 * categories in paymentItems. Clicks, swipes and card actions read that list by position and
 * either call the backend or emit events such as PaymentTypeSelected. mode must hold a value
 * before a fetch returns with active types other than "302" and "2", or building the list throws.
 */
package ru.torletor.lentochka.presentation.payment_methods

import androidx.lifecycle.MutableLiveData
import ru.brivitor.flow_architecture.Action
import ru.torletor.for_customers.online_store.base.BaseViewModel
import ru.torletor.for_customers.online_store.base.NetworkRequestFailed
import ru.torletor.lentochka.R
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.utils.detectCardProvider
import ru.torletor.lentochka.utils.formatPan
import ru.torletor.tools.ToolsModule
import ru.torletor.tools.backend.pojo.PaymentType
import ru.torletor.tools.backend.pojo.PaymentTypeData

class PaymentMethodsViewModel : BaseViewModel<PaymentMethodsFlow>() {

    /**
     * Flat list the UI renders; isDismissable, onDismissed and onItemClicked all index into it by
     * adapter position.
     */
    val paymentItems by lazy { MutableLiveData<List<PaymentTypeItem>>() }
    val defaultPaymentType by lazy { MutableLiveData<PaymentTypeData>() }
    val mode by lazy { MutableLiveData<PaymentMethodsFragment.Mode>() }

    /**
     * Raw backend list, kept for analytics names and for re-checking the default card.
     */
    private val paymentTypes by lazy { MutableLiveData<List<PaymentType>>() }

    override fun performAction(action: Action) {
        // Base handling runs first; actions not matched below do nothing more here.
        super.performAction(action)
        when (action) {
            is GetPaymentMethods -> {
                getPaymentMethods(action)
            }

            is DeleteCreditCard -> {
                deleteCreditCard(action)
            }

            is AddCreditCard -> {
                addCreditCard()
            }

            is ChangeDefaultPaymentType -> {
                changeDefaultPaymentType(action)
            }
        }
    }

    /**
     * Output order is the card section, then type "2" with no header, then the remaining types
     * under their own header. Example: active types 302 with two cards, 2 and 5 give Header, Card,
     * Card, AddCard, category 2, Header, category 5.
     */
    private fun createPaymentsItems(items: List<PaymentType>): MutableList<PaymentTypeItem> {
        val itemsList = mutableListOf<PaymentTypeItem>()
        val availablePayments = items.filter { it.isActive }

        // Payment type "302" holds the bound bank cards
        availablePayments.firstOrNull { it.id == "302" }?.let { creditCard ->
            itemsList.add(Header(getApplication().applicationContext.getString(R.string.my_credit_cards)))
            // A null or empty card list becomes a single NoCards placeholder, so the section
            // always has a row between its header and AddCard.
            val cardItems = creditCard.assignedCards.takeIf { it.isNullOrEmpty() == false }
                ?.map { card ->
                    Card(
                        id = card.id,
                        provider = card.detectCardProvider(),
                        cardNumber = formatPan(card.maskedPan)
                    )
                } ?: run {
                listOf(NoCards)
            }
            itemsList.addAll(cardItems)
            itemsList.add(AddCard)
        }
        availablePayments.firstOrNull { it.id == "2" }
            ?.let { itemsList.add(PaymentTypeCategory(it.id, it.name)) }

        with(availablePayments.filter { it.id != "302" && it.id != "2" }) {
            map { PaymentTypeCategory(it.id, it.name) }
                .filterNot {
                    // Type "1" is dropped only in HISTORY mode; the lambda, and so the
                    // mode.value!! check, runs only when this set is non-empty.
                    it.id == "1" && mode.value!! == PaymentMethodsFragment.Mode.HISTORY
                }
                .let {
                    // The header is added only if at least one category survives the filtering.
                    if (it.isNotEmpty()) {
                        itemsList.add(Header(getApplication().applicationContext.getString(R.string.another_options)))
                    }
                    itemsList.addAll(it)
                }
        }
        return itemsList
    }

    private fun deleteCreditCard(action: DeleteCreditCard) {
        backendApi.deleteCreditCard(action.id, {
            eventOccurred(CreditCardDeleted())
        }, {
            eventOccurred(NetworkRequestFailed(it))
        })
    }

    /**
     * Only card rows can be swiped away; a null list or an out-of-range position gives false.
     */
    fun isDismissable(position: Int): Boolean {
        return paymentItems.value?.getOrNull(position) is Card
    }

    /**
     * Updates the list locally at once; the actual deletion is requested through the
     * CreditCardDeleteRequested event.
     */
    fun onDismissed(position: Int) {
        paymentItems.value?.let { items ->
            val card = items[position] as Card
            eventOccurred(CreditCardDeleteRequested(card.id))
            val cards = items.filterIsInstance<Card>()
            val newItems = items.toMutableList()
            // When the swiped card is the last one, it is replaced by NoCards so the section keeps
            // its placeholder. Example: Header, Card, AddCard becomes Header, NoCards, AddCard.
            if (cards.size == 1) {
                newItems[position] = NoCards
            } else {
                newItems.removeAt(position)
            }
            // Direct assignment, so this must run on the main thread.
            paymentItems.value = newItems
        }
    }

    fun continuePaymentWithCurrentPaymentMethod() {
        defaultPaymentType.value?.let { data -> eventOccurred(PaymentTypeSelected(data)) }
    }

    fun onItemClicked(position: Int) {
        // Throws if the list is not loaded yet or the position is out of range.
        val item = paymentItems.value!![position]
        if (item is Card) {
            val paymentTypeId = "302"
            val data = PaymentTypeData(paymentTypeId, item.id)
            // Analytics is logged only when the type is active and has a name; the selection
            // proceeds either way.
            paymentTypes.value?.filter { it.isActive }?.firstOrNull {
                it.id == paymentTypeId
            }?.let {
                it.name?.let {
                    AnalyticsImpl.logChoosePaymentMethod(
                        paymentMethod = it,
                    )
                }
            }
            // postValue applies later while the event fires now, so event handlers may still read
            // the old default.
            defaultPaymentType.postValue(data)
            eventOccurred(PaymentTypeSelected(data))
        } else if (item is PaymentTypeCategory) {
            val data = PaymentTypeData(item.id, null)
            paymentTypes.value?.filter { it.isActive }?.firstOrNull { it.id == item.id }?.let {
                it.name?.let {
                    AnalyticsImpl.logChoosePaymentMethod(
                        paymentMethod = it,
                    )
                }
            }
            defaultPaymentType.postValue(data)
            eventOccurred(PaymentTypeSelected(data))
        } else if (item is AddCard) {
            AnalyticsImpl.logAddNewCardPressed()
            eventOccurred(AddCreditCardRequested())
        }
    }

    private fun addCreditCard() {
        // The backend returns a URL for card binding; the two deep links are where that flow
        // returns.
        backendApi.addCreditCard(
            successUrl = "lentochka://paymentSuccess",
            failureUrl = "lentochka://paymentCancel",
            onSuccess = {
                eventOccurred(CreditCardBindingUrlRetrieved(it))
            },
            onError = {
                ToolsModule.provideMonitoring().addingPaymentCardFailed(it)
                eventOccurred(NetworkRequestFailed(it))
            }
        )
    }

    private fun changeDefaultPaymentType(action: ChangeDefaultPaymentType) {
        // The local default changes before the request and is kept even if the request fails.
        defaultPaymentType.postValue(action.paymentType)
        backendApi.setPaymentTypeAsDefault(
            paymentTypeId = action.paymentType.typeId!!,
            cardId = action.paymentType.cardId,
            onSuccess = {},
            onError = { eventOccurred(NetworkRequestFailed(it)) }
        )
    }

    /**
     * Throws if paymentTypes is not loaded; a missing card type or null card list gives an empty
     * list.
     */
    private fun assignedCards() =
        paymentTypes.value!!.find { it.id == "302" }?.assignedCards ?: listOf()

    /**
     * If the default card is no longer bound, the last bound card is selected instead; nothing
     * happens when no cards remain or the default is not type "302".
     */
    private fun reAssignDefaultCardIfNeeded(defaultPaymentData: PaymentTypeData) {
        if (defaultPaymentData.typeId == "302") {
            assignedCards().find { it.id == defaultPaymentData.cardId } ?: run {
                assignedCards().lastOrNull()?.let { card ->
                    val data = PaymentTypeData("302", card.id)
                    eventOccurred(PaymentTypeSelected(data))
                }
            }
        }
    }

    private fun getPaymentMethods(action: GetPaymentMethods) {
        // The raw list and the default are stored before the items are built, because
        // reAssignDefaultCardIfNeeded reads paymentTypes.
        backendApi.getPaymentTypes(action.isReadyToPayGooglePay, action.isReadyToPaySamsung,
            onSuccess = {
                paymentTypes.value = it.paymentTypes
                defaultPaymentType.value = it.defaultPaymentType
                paymentItems.value = createPaymentsItems(it.paymentTypes)
                reAssignDefaultCardIfNeeded(it.defaultPaymentType)

                if (it.paymentTypes.isNullOrEmpty()) {
                    // An empty list is only reported to monitoring; the UI still receives the
                    // empty result.
                    ToolsModule.provideMonitoring().emptyPaymentMethods("Payment methods list is empty")
                }
            },
            onError = {
                monitoring.emptyPaymentMethods(it)
                eventOccurred(NetworkRequestFailed(it))
            }
        )
    }
}
