/*
 * Lets the user type a loyalty card identifier, attach it to their account, or remove the attached
 * one, with the work done by a view model shared at activity scope. Each edit normalizes the text
 * and passes it to the model, whose integer reply sets the field's error, pass or normal look.
 * Attach and detach results come back as Boolean LiveData events, and their handlers show a
 * message, refresh the user, log analytics and then clear the events. Whether the attach or the
 * remove button shows depends on whether the model's number equals the user's stored card under
 * the key "vkusvill".
 */
package ru.torletor.lentochka.fragment.cabinet

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import java.util.Locale
import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.R
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.fragment.TitledBaseDialogFragment
import ru.torletor.lentochka.view.UtkonosEditText
import ru.torletor.lentochka.view.UtkonosTextView

class PartnerCardVkusvillDialogFragment : TitledBaseDialogFragment() {
    /**
     * Assigned in onViewCreated from the activity's ViewModelProvider, so it is shared with that
     * activity rather than owned by this dialog; reading it before onViewCreated throws.
     */
    private lateinit var model: PartnerCardVkusvillViewModel

    companion object {
        fun newInstance(): PartnerCardVkusvillDialogFragment {
            return PartnerCardVkusvillDialogFragment()
        }
    }

    /**
     * Kept as fields so the same instances can be passed to removeObserver in onDestroyView; the
     * handlers ignore a null value.
     */
    private val attachEventObserver = object : Observer<Boolean> {
        override fun onChanged(attached: Boolean?) {
            onAttachedCardEvent(attached)
        }
    }

    private val detachEventObserver = object : Observer<Boolean> {
        override fun onChanged(detached: Boolean?) {
            onDetachedCardEvent(detached)
        }
    }

    /**
     * Send, done, go and search actions all start an attach and consume the event; any other
     * action returns false, so the default handling runs.
     */
    private val onVkusvillCardEditTextActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            return when (actionId) {
                EditorInfo.IME_ACTION_SEND, EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_SEARCH -> {
                    attachCard()
                    true
                }

                else -> false
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return attachCustomView(inflater, R.layout.fragment_dialog_partner_card_vkusvill, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(getString(R.string.fragment_cabinet_vkusvill))

        // The model and both observers use the activity, not this fragment's view, as lifecycle
        // owner; activity!! throws if the fragment is detached.
        model = ViewModelProviders.of(activity!!).get(PartnerCardVkusvillViewModel::class.java)
        model.attachCardEvent().observe(activity!!, attachEventObserver)
        model.detachCardEvent().observe(activity!!, detachEventObserver)

        // Plain text input, so letters can be typed, which the cleaning step expects;
        // IME_ACTION_DONE makes the keyboard's done key reach the listener above.
        requireView().findViewById<UtkonosEditText>(ru.torletor.R.id.vkusvillLoyaltyCardNumber).setInputType(InputType.TYPE_CLASS_TEXT)
        requireView().findViewById<UtkonosEditText>(ru.torletor.R.id.vkusvillLoyaltyCardNumber).editText.setImeOptions(EditorInfo.IME_ACTION_DONE)
        requireView().findViewById<UtkonosEditText>(ru.torletor.R.id.vkusvillLoyaltyCardNumber).editText.setOnEditorActionListener(onVkusvillCardEditTextActionListener)

        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.buttonAddLoyaltyCard).setOnClickListener { attachCard() }
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.buttonRemoveLoyaltyCard).setOnClickListener { showRemoveCardConfirmation() }

        setOnTouchOutsideListener(object : TitledBaseDialogFragment.OnTouchOutsideListener {
            override fun OnTouchOutside() {
                AppUtils.hideKeyBoard(activity!!)
            }
        })

        // Validates on every change. A non-empty field is cleaned and passed to
        // model.setCardNumber, and the reply picks the look: 0 is error, 1 is pass, anything else
        // is normal. An empty field resets to normal without calling the model.
        requireView().findViewById<UtkonosEditText>(ru.torletor.R.id.vkusvillLoyaltyCardNumber).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(character: CharSequence, start: Int, before: Int, count: Int) {
                if (character.isNotEmpty()) {
                    val result = model.setCardNumber(getCleanedCardIdentifier())
                    when (result) {
                        0 -> requireView().findViewById<UtkonosEditText>(ru.torletor.R.id.vkusvillLoyaltyCardNumber).setError()
                        1 -> requireView().findViewById<UtkonosEditText>(ru.torletor.R.id.vkusvillLoyaltyCardNumber).setPass()
                        else -> requireView().findViewById<UtkonosEditText>(ru.torletor.R.id.vkusvillLoyaltyCardNumber).setNormal()
                    }
                } else {
                    requireView().findViewById<UtkonosEditText>(ru.torletor.R.id.vkusvillLoyaltyCardNumber).setNormal()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })

        updateUI()
    }

    /**
     * The observers were registered with the activity as owner, so they would keep receiving
     * events after this view is gone unless they are removed here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        model.attachCardEvent().removeObserver(attachEventObserver)
        model.detachCardEvent().removeObserver(detachEventObserver)
    }

    /**
     * Shows the remove button only when the model's number is non-blank and equals the card stored
     * for the user under "vkusvill". For example, a model number of "A123456" with a stored
     * "A123456" disables input and offers removal, while a blank, null or different number offers
     * attach.
     */
    private fun updateUI() {
        requireView().findViewById<UtkonosEditText>(ru.torletor.R.id.vkusvillLoyaltyCardNumber).setText(model.cardNumber.value)
        if (!model.cardNumber.value.isNullOrBlank()) {
            if (model.cardNumber.value == UtkonosApplication.getApp().userUtils.getLoyaltyCard("vkusvill")) {
                showRemoveCardButton()
            } else {
                showAttachCardButton()
            }
        } else {
            showAttachCardButton()
        }
    }

    /**
     * True switches to the remove button, shows success, refreshes the user via userLookup and
     * logs analytics. False shows an error alert. Null is skipped, and clearEvents runs after
     * either non-null outcome.
     */
    private fun onAttachedCardEvent(attached: Boolean?) {
        attached?.let {
            if (attached) {
                showRemoveCardButton()
                showInfoMessage("Карта успешно привязана")
                UtkonosApplication.getApp().userUtils.userLookup()
                AnalyticsImpl.logAddBonusCard("ВкусВилл")
            } else {
                showAlertMessage("Ошибка привязки карты")
            }
            model.clearEvents()
        }
    }

    /**
     * Same flow as the attach handler, but this one also calls updateUI to re-read the model
     * number and the stored card for the field text and buttons.
     */
    private fun onDetachedCardEvent(detached: Boolean?) {
        detached?.let {
            if (detached) {
                showAttachCardButton()
                showInfoMessage("Карта успешно удалена")
                UtkonosApplication.getApp().userUtils.userLookup()
                AnalyticsImpl.logDeleteBonusCard("ВкусВилл")
            } else {
                showAlertMessage("Ошибка удаления карты")
            }
            model.clearEvents()
            updateUI()
        }
    }

    // Upper-cases the input, drops whitespace and dashes, and turns a Cyrillic "А" into a Latin "A"
    private fun getCleanedCardIdentifier(): String {
        val cardNumberEditText = requireView().findViewById<UtkonosEditText>(ru.torletor.R.id.vkusvillLoyaltyCardNumber).editText
        // Uppercasing first lets a lowercase Cyrillic а become А before the А-to-A replacement.
        // For example, " 12 3-4а5 " becomes "1234A5".
        val cardNumber = cardNumberEditText.text.toString()
            .uppercase(Locale.getDefault())
            .replace(Regex("[\\s]+"), "")
            .replace("\u0410", "A")
            .replace("-", "")
        return cardNumber
    }

    /**
     * Attaches only when the cleaned text is exactly seven characters; otherwise it only marks the
     * field as an error. For example, "12-34-567" cleans to "1234567" and is sent, while "123456"
     * is rejected without calling the model.
     */
    private fun attachCard() {
        if (getCleanedCardIdentifier().length == 7) {
            model.attachCard(getCleanedCardIdentifier())
        } else {
            requireView().findViewById<UtkonosEditText>(ru.torletor.R.id.vkusvillLoyaltyCardNumber).setError()
        }
    }

    private fun detachCard() {
        model.detachCard()
    }

    /**
     * The switch is posted to the view's queue, so it runs after the current call returns, and it
     * is skipped if there is no view at call time. Disabling the field stops the attached number
     * from being edited.
     */
    private fun showRemoveCardButton() {
        view?.post {
            requireView().findViewById<UtkonosEditText>(ru.torletor.R.id.vkusvillLoyaltyCardNumber).editText.isEnabled = false
            requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.buttonRemoveLoyaltyCard).visibility = View.VISIBLE
            requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.buttonAddLoyaltyCard).visibility = View.GONE
        }
    }

    /**
     * Does the opposite of showRemoveCardButton: it re-enables typing and shows only the attach
     * button.
     */
    private fun showAttachCardButton() {
        view?.post {
            requireView().findViewById<UtkonosEditText>(ru.torletor.R.id.vkusvillLoyaltyCardNumber).editText.isEnabled = true
            requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.buttonAddLoyaltyCard).visibility = View.VISIBLE
            requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.buttonRemoveLoyaltyCard).visibility = View.GONE
        }
    }

    /**
     * Inflates the confirmation layout into an empty FrameLayout that serves as the dialog's view.
     * Only the apply button calls detachCard, whose result arrives later through
     * detachEventObserver. Nothing happens if the fragment has no context.
     */
    private fun showRemoveCardConfirmation() {
        context?.let {
            AppUtils.hideKeyBoard(activity!!, requireView().findViewById<UtkonosEditText>(ru.torletor.R.id.vkusvillLoyaltyCardNumber).editText)

            val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(context!!)
            val frameLayout = FrameLayout(context!!)
            alertDialogBuilder.setView(frameLayout)
            val alertDialog = alertDialogBuilder.create()

            val layoutInflater: LayoutInflater = alertDialog.layoutInflater
            val dialogLayout: View = layoutInflater.inflate(R.layout.layout_confirmation_remove_vkusvill_card, frameLayout)

            val buttonCancel = dialogLayout.findViewById<UtkonosTextView>(R.id.buttonCancel)
            val buttonApply = dialogLayout.findViewById<UtkonosTextView>(R.id.buttonApply)

            buttonCancel.setOnClickListener {
                alertDialog?.dismiss()
            }

            buttonApply.setOnClickListener {
                // Detach is requested before dismissing; the outcome is handled by
                // onDetachedCardEvent, not here.
                detachCard()
                alertDialog?.dismiss()
            }

            alertDialog.show()
        }
    }
}
