/*
 * Runs a customer feedback form driven by a flow architecture. The base class hands Actions to
 * performAction: NavigateToWriteUs builds the screen, and later actions open the contacts dialog,
 * show the reason picker or check the form and package it for sending. Taps become events through
 * eventOccurred, and the flow answers with the matching Action. typeID is shared mutable state:
 * the constructor sets it, the reason picker changes it, isValidFields rejects "0" and buildBundle
 * sends it. The fragment passes itself as the SuggestAddRequest listener, so the send result comes
 * back to onSuggestAdded or onSuggestAddError.
 */
package ru.torletor.for_customers.online_store.contact_us.write_us

import android.content.pm.PackageManager
import android.os.Bundle
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar

import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_write_us.*

import ru.brivitor.flow_architecture.Action
import ru.torletor.R
import ru.torletor.for_customers.online_store.base.presentation.fragment.SingleStateBaseFragment
import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.api.requests.SuggestAddRequest
import ru.torletor.lentochka.fragment.info.ContactFragment
import ru.torletor.lentochka.fragment.info.WebViewDialogFragment
import ru.torletor.lentochka.utils.span
import ru.torletor.lentochka.view.FontManager
import ru.torletor.lentochka.view.UtkonosEditText
import ru.torletor.lentochka.view.UtkonosSpinner
import ru.torletor.lentochka.view.UtkonosTextView

import timber.log.Timber

/**
 * typeID starts at "0", which the form treats as no reason chosen. A non-empty subject is put at
 * the top of the comment field when the form is built.
 */
class WriteUsFragment(
        private var typeID: String = "0",
        private val subject: String = ""
) :
        SingleStateBaseFragment<WriteUsFlow>(WriteUsFlow::class.java, WriteUsViewModel::class.java),
        SuggestAddRequest.SuggestAddListener {
    // Rejects listed symbols and digits, as well as surrogate and other-symbol characters (e.g. emoji)
    private val filterUserName = InputFilter { source, start, end, _, _, _ ->
        if (source == null) {
            // Returning null tells the InputFilter framework to keep the inserted text unchanged.
            return@InputFilter null
        }
        // Tests the whole inserted chunk as a substring of the list, so a single typed listed
        // character such as "5" is replaced by nothing. An empty source (a deletion) is also a
        // substring, and returning "" for it still deletes as intended.
        if ("~#^|\$₽%*!@+/\\()-'\":;,?{}=!\$^';,?×÷<>{}€£¥₩%~`¤♡♥_|《》¡¿°•○●□■◇◆♧♣▲▼▶◀↑↓←→☆★▪1234567890&[]".contains(source.toString())) {
            return@InputFilter ""
        }
        try {
            // Checks each inserted character. One bad character drops the whole chunk, so pasting
            // "Ann1" adds nothing, while "Анна" passes every check and ends at the final null.
            for (i in start until end) {
                val type = Character.getType(source[i])
                if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt() ||
                        "~#^|\$₽%*!@+/\\()-'\":;,?{}=!\$^';,?×÷<>{}€£¥₩%~`¤♡♥_|《》¡¿°•○●□■◇◆♧♣▲▼▶◀↑↓←→☆★▪1234567890&[]".contains(source[i])) {
                    return@InputFilter ""
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            Timber.e(e)
            return@InputFilter null
        }
        null
    }

    /**
     * Looked up on every access with requireView, so it only works while the fragment has a view.
     */
    override val toolbar: Toolbar
        get() = requireView().findViewById(R.id.toolbarWidget)

    /**
     * The base handling runs before this fragment's own branches.
     */
    override fun performAction(action: Action) {
        super.performAction(action)
        if (action is NavigateToWriteUs) {
            // Inflates the form. Every synthetic view property and findViewById below depends on
            // this having run, so NavigateToWriteUs must come before the other actions.
            setView(R.layout.fragment_write_us)
            (activity as AppCompatActivity).setSupportActionBar(toolbar)
            activity?.title = ""
            requireView().findViewById<UtkonosTextView>(R.id.toolbar_title).setText(R.string.title_fragment_write_us)

            AnalyticsImpl.logViewContactUsEvent()

            // Clears the text before appending, so repeating this action does not duplicate the
            // version line. The result reads "Версия: <versionName>. © <legal name>, <current
            // year>".
            tvFeedbackAppVersion.text = ""
            tvFeedbackAppVersion.append("Версия: ")
            tvFeedbackAppVersion.append(UtkonosApplication.getApp().packageManager.getPackageInfo(UtkonosApplication.getApp().packageName, 0).versionName)
            val year = Calendar.getInstance().get(Calendar.YEAR)
            tvFeedbackAppVersion.append(". © " + getString(R.string.legal_details_name) + ", " + year)

            if (AppUtils.isLoggedIn()) {
                // Fills the field only when it is empty, so text the user typed survives a
                // repeated NavigateToWriteUs. post delays setText until the view's message queue
                // runs.
                if (requireView().findViewById<UtkonosEditText>(R.id.etFeedbackName).text.toString().isEmpty()) {
                    requireView().findViewById<UtkonosEditText>(R.id.etFeedbackName).post {
                        requireView().findViewById<UtkonosEditText>(R.id.etFeedbackName).setText(UtkonosApplication.getApp().userUtils.getUserName() + " " + UtkonosApplication.getApp().userUtils.getUserSurname())
                    }

                }
                if (requireView().findViewById<UtkonosEditText>(R.id.etPhone).text.toString().isEmpty()) {
                    requireView().findViewById<UtkonosEditText>(R.id.etPhone).post {
                        requireView().findViewById<UtkonosEditText>(R.id.etPhone).setText(UtkonosApplication.getApp().userUtils.getPhone())
                    }
                }
            }
            if (subject != "") {
                etFeedbackComment.append("Тема: $subject\n")
            }
            // Only the three known ids set a label. "0" or any other id leaves the spinner text as
            // the layout defines it.
            when (typeID) {
                FeedbackType.SUGGESTION.id -> spinnerFeedbackReason.text = "Предложение"
                FeedbackType.GRATITUDE.id -> spinnerFeedbackReason.text = "Благодарность"
                FeedbackType.COMPLAINT.id -> spinnerFeedbackReason.text = "Жалоба"
            }
            setFeedbackTermText()
            FontManager.setFont(etFeedbackComment)
            val editText = requireView().findViewById<UtkonosEditText>(R.id.etFeedbackName).editText
            // The filter goes on the inner editText of the custom view. setFilters replaces any
            // filters that were there before.
            editText.setFilters(arrayOf(filterUserName))

            closeButton.setOnClickListener { activity?.onBackPressed() }
            spinnerFeedbackReason.setOnClickListener {
                eventOccurred(OpeningReasonSpinnerRequested())
            }
            btnFeedbackSend.setOnClickListener {
                eventOccurred(PreparingToSendSuggestRequested())
            }
            btnFeedbackContacts.setOnClickListener {
                eventOccurred(NavigationToContactsRequested())
            }
        } else if (action is NavigateToContacts) {
            // Looks for an existing dialog by tag so a repeated action does not stack a second
            // copy.
            val contactDialog = childFragmentManager.findFragmentByTag("ContactFragment") as ContactFragment?
            if (contactDialog == null) {
                val frag = ContactFragment.newInstance()
                frag.show(this, "ContactFragment")
            }
        } else if (action is OpenReasonSpinner) {
            // If the fragment is detached, context is null and no picker is shown.
            val context = this.context
            context?.let {
                val contextThemeWrapper = ContextThemeWrapper(context, R.style.AlertDialogTheme)
                val builder = AlertDialog.Builder(contextThemeWrapper)
                // The layout is inflated into this FrameLayout, which was set as the dialog's view
                // before create, so the options appear inside the dialog.
                val frameLayout = FrameLayout(context)
                builder.setView(frameLayout)
                val dialog = builder.create()
                val inflater = dialog.layoutInflater
                val view = inflater.inflate(R.layout.layout_feedback_reason_select, frameLayout)
                val radioButtonSuggest: UtkonosTextView = view.findViewById(R.id.radioButtonSuggest)
                // Marks the option whose tag equals the current typeID. The tags must be Strings,
                // because the click handlers cast them with as String.
                radioButtonSuggest.isSelected = typeID == radioButtonSuggest.tag
                radioButtonSuggest.setOnClickListener {
                    // Choosing an option stores its tag as typeID, copies its label to the
                    // spinner, clears the spinner's error state with setPass and closes the
                    // dialog.
                    typeID = it.tag as String
                    requireView().findViewById<UtkonosSpinner>(R.id.spinnerFeedbackReason).text = radioButtonSuggest.text.toString()
                    requireView().findViewById<UtkonosSpinner>(R.id.spinnerFeedbackReason).setPass()
                    dialog.dismiss()
                }
                val radioButtonOffers: UtkonosTextView = view.findViewById(R.id.radioButtonThanks)
                radioButtonOffers.isSelected = typeID == radioButtonOffers.tag
                radioButtonOffers.setOnClickListener {
                    typeID = it.tag as String
                    requireView().findViewById<UtkonosSpinner>(R.id.spinnerFeedbackReason).text = radioButtonOffers.text.toString()
                    requireView().findViewById<UtkonosSpinner>(R.id.spinnerFeedbackReason).setPass()
                    dialog.dismiss()
                }
                val radioButtonComplaint: UtkonosTextView = view.findViewById(R.id.radioButtonComplaint)
                radioButtonComplaint.isSelected = typeID == radioButtonComplaint.tag
                radioButtonComplaint.setOnClickListener {
                    typeID = it.tag as String
                    requireView().findViewById<UtkonosSpinner>(R.id.spinnerFeedbackReason).text = radioButtonComplaint.text.toString()
                    requireView().findViewById<UtkonosSpinner>(R.id.spinnerFeedbackReason).setPass()
                    dialog.dismiss()
                }
                dialog.show()
            }
        } else if (action is PrepareToSend) {
            // Nothing is sent unless every check passes. The first failing check stops the send.
            if (isValidFields()) {
                val phone = etPhone.text.toString()
                val name = etFeedbackName.text.toString()
                val text = etFeedbackComment.text.toString()
                // The user's text gets login and device details appended before it goes into the
                // Bundle.
                val fullText = buildText(StringBuffer(text))
                val params = buildBundle(phone, name, fullText)

                // Passing this lets the sending code report back through the SuggestAddListener
                // callbacks.
                eventOccurred(SendingSuggestRequested(this, params))
            }
        }
    }

    /**
     * Builds the consent text from a plain first part and a clickable second part that opens the
     * personal-data document in a web view dialog.
     */
    private fun setFeedbackTermText() {
        val termsText2 = getString(R.string.feedback_terms_2)
        val spannable: Spannable = SpannableString(termsText2)
        spannable.span(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewDialogFragment.openDocument(
                        this@WriteUsFragment,
                        "https://store.example/doc/1/personaldata",
                        getString(R.string.consent_to_the_processing_personal_data)
                )
            }
        })

        val termsTextBuilder = SpannableStringBuilder()
        termsTextBuilder.append(getString(R.string.feedback_terms_1))
        termsTextBuilder.append(" ")
        termsTextBuilder.append(spannable)

        tvFeedbackTermsText.text = termsTextBuilder
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tvFeedbackTermsText.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Keys are TypeId, Email, Phone, Name and Message. Email is always sent empty, and TypeId is
     * whatever typeID holds at send time.
     */
    private fun buildBundle(phone: String, name: String, text: String): Bundle {
        val params = Bundle()
        params.putString("TypeId", typeID)
        params.putString("Email", "")
        params.putString("Phone", phone)
        params.putString("Name", name)
        params.putString("Message", text)
        return params
    }

    /**
     * Checks name, phone, reason, comment text and consent, in that order. Each field is reset to
     * its normal state before its check, so an error from an earlier attempt is cleared once that
     * field is valid.
     */
    private fun isValidFields(): Boolean {
        val name = requireView().findViewById<UtkonosEditText>(R.id.etFeedbackName).text.toString()
        requireView().findViewById<UtkonosEditText>(R.id.etFeedbackName).setNormal()
        if (TextUtils.isEmpty(name)) {
            requireView().findViewById<UtkonosEditText>(R.id.etFeedbackName).setError()
            requireView().findViewById<UtkonosEditText>(R.id.etFeedbackName).requestFocus()
            return false
        }

        val phone = requireView().findViewById<UtkonosEditText>(R.id.etPhone).text.toString()
        requireView().findViewById<UtkonosEditText>(R.id.etPhone).setNormal()
        if (TextUtils.isEmpty(phone)) {
            requireView().findViewById<UtkonosEditText>(R.id.etPhone).setError()
            requireView().findViewById<UtkonosEditText>(R.id.etPhone).requestFocus()
            return false
        }
        requireView().findViewById<UtkonosSpinner>(R.id.spinnerFeedbackReason).setPass()
        // "0" is the initial no-selection value, so the user must pick a reason either in the
        // picker or through the constructor's typeID.
        if (typeID == "0") {
            requireView().findViewById<UtkonosSpinner>(R.id.spinnerFeedbackReason).setError()
            showErrorBar("Выберите тип сообщения")
            return false
        }

        // The comment is only checked for emptiness, so whitespace alone passes.
        if (TextUtils.isEmpty(etFeedbackComment.text.toString())) {
            showErrorBar("Введите текст сообщения")
            requireView().findViewById<AppCompatEditText>(R.id.etFeedbackComment).requestFocus()
            return false
        }
        // Sending also requires the consent checkbox to be ticked. If it is not, a long message
        // about the legal basis for processing personal data is shown.
        if (!requireView().findViewById<CheckBox>(R.id.switchFeedbackTerms).isChecked) {
            showErrorBar("В соответствии с требованиями Федерального закона Российской Федерации от 27 июля 2006 г N 152-ФЗ «О персональных данных» Вам необходимо подтвердить свое согласие на обработку персональных данных. \n" +
                    "В случае если, Вы не подтвердите свое согласие на обработку персональных данных, у нас не будет правового основания использовать Ваши персональные данные для регистрации на сайте, а также оказания Вам услуг.")
            return false
        }
        return true
    }


    /**
     * Appends to the given buffer. The result is the user's text, a login line with the user id
     * when logged in, then device, Android SDK, app version and network type, each on its own
     * line.
     */
    private fun buildText(text: StringBuffer): String {
        if (AppUtils.isLoggedIn()) {
            text.append("\n\n")
            text.append(UtkonosApplication.getApp().applicationContext.getString(R.string.login)).append(" ").append(UtkonosApplication.getApp().userUtils.getUserId()).append("\n")
        }

        text.append("\n\nУстройство: ").append(AppUtils.getDeviceName()).append("\n")
        text.append("Версия Android SDK: ").append(AppUtils.getAndroidVersion()).append("\n")
        text.append("Версия приложения: ")

        // If the package is not found, the error is logged and the version is left blank. The rest
        // of the text is still built.
        try {
            text.append(UtkonosApplication.getApp().packageManager
                    .getPackageInfo(UtkonosApplication.getApp().packageName, 0).versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e(e)
        }

        text.append("\n")
        text.append("Тип сети: ")

        // If applicationContext is null, the network type is left blank but the line still ends
        // with a newline.
        UtkonosApplication.getApp().applicationContext?.let {
            text.append(AppUtils.getNetworkInfo(it))
        }

        text.append("\n")

        return text.toString()
    }

    /**
     * On success only the comment and the consent box are cleared. Name, phone and the chosen
     * typeID stay for the next message.
     */
    override fun onSuggestAdded() {
        showInfoBar("Отзыв отправлен")
        requireView().findViewById<AppCompatEditText>(R.id.etFeedbackComment).setText("")
        requireView().findViewById<CheckBox>(R.id.switchFeedbackTerms).isChecked = false
    }

    override fun onSuggestAddError(error: String?) {
        // Failures are only logged, with a fixed message when error is null. The user gets no
        // on-screen notice from this callback.
        error?.let { Timber.e(it) } ?: Timber.e("onSuggestAddError")
    }

}
