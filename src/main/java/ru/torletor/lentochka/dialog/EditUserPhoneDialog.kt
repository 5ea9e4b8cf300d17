/*
 * Shows a dialog to edit the user's phone number, prefilled with the last ten digits of the
 * current number. On apply, the digits are compared with the original. An unchanged number just
 * closes the dialog. An empty number or one that is not exactly 11 digits marks the field with an
 * error. Otherwise the field's raw text goes to the confirmation listener. Constructor values are
 * lost when the system recreates the dialog, so onCreate closes it when the listener is missing.
 */
package ru.torletor.lentochka.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import kotlinx.android.synthetic.main.fragment_dialog_edit_user_phone.*
import ru.torletor.lentochka.R
import ru.torletor.lentochka.fragment.cabinet.phone_confirmation.UserPhoneConfirmationFragment
import ru.torletor.lentochka.utils.showKeyboard

/**
 * Width in dp, converted to pixels with the screen density in onStart.
 */
private const val DIALOG_WIDTH = 312

private const val DIALOG_HEIGHT = 178

/**
 * Dialog to change user phone. The system makes it anew with no arguments, and then, without its
 * listener, it closes.
 */
class EditUserPhoneDialog(
    val userPhone: String = "",
    private val phoneConfirmedListener: UserPhoneConfirmationFragment.PhoneConfirmedListener? = null
) : BaseDialog() {

    private val phoneFocusChangeListener = View.OnFocusChangeListener { _, _ -> }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The state-loss variant avoids an exception if the state has already been saved.
        if (phoneConfirmedListener == null) dismissAllowingStateLoss()
    }

    override fun onStart() {
        super.onStart()
        if (dialog == null) return
        if (context != null) {
            val metrics = context!!.resources.displayMetrics
            // For example, density 2.0 gives 624 px of width; the height follows the content.
            with(dialog) { if (this?.window != null) this.window?.setLayout((DIALOG_WIDTH * metrics.density).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT) }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Requesting a window feature must happen before content is set, hence here rather than
        // after the view is inflated.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_dialog_edit_user_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        dialog!!.setTitle(getString(R.string.title_dialog_phone_edit))

        with (editPhoneNumber) {
            setInputType(InputType.TYPE_CLASS_NUMBER)
            editText.setOnFocusChangeListener(phoneFocusChangeListener)
            // Tapping the field moves the cursor to the end of the text.
            editText.setOnClickListener { editPhoneNumber.setSelection(editPhoneNumber.text.length) }
            requestFocus()
        }
        editPhoneNumber.showKeyboard()

        // button EDIT listener
        buttonApply.setOnClickListener { apply() }
        // button CANCEL listener
        buttonCancel.setOnClickListener { dismiss() }

        if (!TextUtils.isEmpty(userPhone)) {
            // For example, "+7 (912) 345-67-89" becomes "79123456789", and its last ten digits
            // "9123456789" are shown.
            var phone = userPhone.replace("\\D".toRegex(), "")
            if (phone.length > 10) {
                phone = phone.substring(phone.length - 10)
            }
            editPhoneNumber.setText(phone)
        }
    }

    private fun apply() {
        val phoneToConfirmBase = userPhone.replace("\\D".toRegex(), "")
        var phoneToConfirm = editPhoneNumber.text.toString()
        phoneToConfirm = phoneToConfirm.replace("\\D".toRegex(), "")
        // Compares digits only, so formatting differences alone count as unchanged and the
        // listener is not called.
        if (phoneToConfirm == phoneToConfirmBase) {
            dismiss()
            return
        }
        // if empty
        if (TextUtils.isEmpty(phoneToConfirm.replace("\\D".toRegex(), ""))) {
            editPhoneNumber.setError()
            editPhoneNumber.requestFocus()
            return
        }
        // if not equal to 11 numbers
        if (phoneToConfirm.length != 11) {
            editPhoneNumber.setError()
            editPhoneNumber.requestFocus()
            return
        }
        // Passes the field's raw text rather than the stripped digits; with no listener the dialog
        // still closes.
        phoneConfirmedListener?.onPhoneConfirmed(editPhoneNumber.rawText)
        dismiss()
    }
}
