/*
 * Holds the state for linking and unlinking a loyalty card with a partner. It checks an entered
 * number, sends attach or detach requests, and exposes each outcome as a LiveData flag. The view
 * model joins a flow when it is built and leaves it in onCleared. A successful attach or detach is
 * also passed to that flow as a card change event. cardNumber is shared by input, attach and
 * detach, and a successful detach blanks it.
 */
package ru.torletor.lentochka.fragment.cabinet

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import java.util.UUID
import java.util.regex.Pattern
import ru.brivitor.flow_architecture.Action
import ru.brivitor.flow_architecture.FlowPerformer
import ru.brivitor.flow_architecture.PrimaryFlowPerformer
import ru.brivitor.flow_architecture.attachToFlow
import ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing.vkusvill_loyalty_card_management.VkusvillLoyalityCardManagmentFlow
import ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing.vkusvill_loyalty_card_management.VkusvillLoyaltyCardChanged
import ru.torletor.lentochka.api.requests.PartnerVkusvillAttachRequest
import ru.torletor.lentochka.api.requests.PartnerVkusvillDetachRequest

class PartnerCardVkusvillViewModel : ViewModel(), PrimaryFlowPerformer<VkusvillLoyalityCardManagmentFlow, FlowPerformer.Underlay> {
    /**
     * Each lazy delegate evaluates the interface's default getter once, on first access, and keeps
     * that value.
     */
    override val groupUUID: UUID by lazy { super.groupUUID }
    override val retrievedGroupUUID: UUID? by lazy { super.retrievedGroupUUID }
    override val flow: VkusvillLoyalityCardManagmentFlow by lazy { super.flow }
    override var disposable: Disposable? = super.disposable
    override val flowClass: Class<VkusvillLoyalityCardManagmentFlow> = VkusvillLoyalityCardManagmentFlow::class.java
    val cardNumber = MutableLiveData<String>()
    /**
     * Each event holds true after success, false after an error, and null after clearEvents.
     */
    val _attachedCardEvent = MutableLiveData<Boolean>()
    val _detachedCardEvent = MutableLiveData<Boolean>()

    /**
     * Joining the flow here pairs with completelyDetachFromFlow in onCleared.
     */
    init {
        attachToFlow()
    }

    override fun performAction(action: Action) {
        System.out.print("AAAAA")
    }

    override fun onCleared() {
        completelyDetachFromFlow()
    }

    /**
     * The value is stored even when invalid. Returns -1 for a wrong length, 1 for a match, else 0:
     * "A123456" gives 1, "B123456" gives 0, "12345" gives -1.
     */
    fun setCardNumber(identifier: String): Int {
        cardNumber.value = identifier
        if (identifier.length != 7) return -1

        // CASE_INSENSITIVE lets a lowercase leading a match too.
        val pattern = Pattern.compile("^[A0-9][0-9]{6}\$", Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(identifier)
        return if (matcher.matches()) 1 else 0
    }

    fun clearEvents() {
        // postValue applies the null on the main thread later, so this can be called from any
        // thread.
        _attachedCardEvent.postValue(null)
        _detachedCardEvent.postValue(null)
    }

    private val attachCardNumberListener =
            object : PartnerVkusvillAttachRequest.PartnerVkusvillAttachListener {
                override fun onVkusvillCardAttached() {
                    _attachedCardEvent.value = true
                    // Reports the number that attachCard stored, or a later setCardNumber value if
                    // one came in between.
                    eventOccurred(VkusvillLoyaltyCardChanged(cardNumber.value!!))
                }

                override fun onVkusvillAttachError(error: String?) {
                    _attachedCardEvent.value = false
                }
            }

    private val detachCardNumberListener =
            object : PartnerVkusvillDetachRequest.PartnerVkusvillDetachListener {
                override fun onVkusvillCardDetached() {
                    // The field is blanked to an empty string, while the flow event carries null.
                    cardNumber.value = ""
                    _detachedCardEvent.value = true
                    eventOccurred(VkusvillLoyaltyCardChanged(null))
                }

                override fun onVkusvillDetachError(error: String?) {
                    _detachedCardEvent.value = false
                }
            }

    fun attachCardEvent():LiveData<Boolean>{
        return _attachedCardEvent
    }

    fun detachCardEvent():LiveData<Boolean>{
        return _detachedCardEvent
    }

    fun attachCard(identifier: String) {
        // The identifier is stored before sending so the success callback can pass it to the flow.
        cardNumber.value = identifier
        PartnerVkusvillAttachRequest(attachCardNumberListener).attach(identifier)
    }

    fun detachCard() {
        PartnerVkusvillDetachRequest(detachCardNumberListener).detach()
    }
}
