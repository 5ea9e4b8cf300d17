/*
 * Shows a screen where a logged-in user confirms or changes their email address. The field starts
 * with the pending change if there is one, and with the current email otherwise. The send button
 * and the edit dialog's callback call sendEmail, which asks the user utilities to modify the
 * profile with the address in the field. If the dialog receives the current address again, the
 * pending change is cancelled instead. Each UserChangeEvent, delivered on the main thread, reloads
 * mUser and refreshes the pending-address text through updateUi.
 */
package ru.torletor.lentochka.fragment.cabinet

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.fragment_user_email_confirmation.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.torletor.lentochka.R
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.api.requests.EmailChangeCancelRequest
import ru.torletor.lentochka.dialog.EditUserEmailDialog
import ru.torletor.lentochka.dialog.EditUserPhoneDialog
import ru.torletor.lentochka.events.UserChangeEvent
import ru.torletor.lentochka.fragment.BaseFragment
import ru.torletor.tools.backend.pojo.User

import timber.log.Timber

class UserEmailConfirmationFragment : BaseFragment() {

    /**
     * Cached profile that updateUi reads; it stays null if the lookup throws before it is ever
     * set.
     */
    private var mUser: User? = null
    private var userEmail: String? = null
    private var userEmailChange: String? = null
    /**
     * Passed to EditUserEmailDialog and ignored when logged out; it fills the field before calling
     * sendEmail because sendEmail takes its address from the field.
     */
    private val onUserEmailEdit = object : OnUserEmailChanged {
        override fun onUserEmailChanged(userEmail: String) {
            if (UtkonosApplication.getApp().userUtils.isLogin) {
                try {
                    updateUi()
                    editEmailTextView.setText(userEmail)
                    // With current email a@x, entering b@x sends a new confirmation, while
                    // entering a@x cancels the pending change.
                    if (userEmail != UtkonosApplication.getApp().userUtils.userEmail) {
                        sendEmail()
                    } else {
                        // The current address was entered again: drop the pending change
                        EmailChangeCancelRequest(object : EmailChangeCancelRequest.EventsSaveListener {
                            override fun onEmailChangeCancel() {
                                // Once emailChange is cleared, reopening this screen fills the
                                // field from userEmail.
                                UtkonosApplication.getApp().userUtils.emailChange = ""
                                baseActivity.popBackStackOld()
                            }

                            override fun onEmailChangeCancelError(error: String) {
                                Timber.e(error)
                            }
                        }).cancel()
                    }
                } catch (e: IndexOutOfBoundsException) {
                    // Logged and swallowed, so any steps that ran before the throw are not undone.
                    Timber.e(e)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_user_email_confirmation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        baseActivity.setSupportActionBar(toolbar)
        toolbar_title.text = getString(R.string.title_activity_email_confirmation)

        toolbar.setNavigationIcon(R.drawable.ic_back)

        buttonSendEmail.setOnClickListener { sendEmail() }

        buttonChangeEmail.setOnClickListener { showChangeEmailDialog() }

        userEmail = UtkonosApplication.getApp().userUtils.userEmail
        userEmailChange = UtkonosApplication.getApp().userUtils.emailChange

        // A pending change takes precedence over the current address, and the button switches to
        // its "send again" label.
        if (!TextUtils.isEmpty(userEmailChange)) {
            editEmailTextView.setText(userEmailChange)
            buttonSendEmail.text = getString(R.string.button_send_mail_again)
        } else {
            editEmailTextView.setText(userEmail)
        }

        try {
            // The lookup can throw IndexOutOfBoundsException, which leaves mUser unchanged.
            mUser = UtkonosApplication.getApp().userUtils.user
        } catch (e: IndexOutOfBoundsException) {
            Timber.e(e)
        }

        updateUi()
    }

    private fun updateUi() {
        // The notice appears only when the profile holds a non-empty EmailChange; otherwise it is
        // blanked so an old address does not linger.
        if (mUser != null && !TextUtils.isEmpty(mUser!!.EmailChange)) {
            textUserEmailNew.text = java.lang.String.format(
                "На адрес %s было отправлено письмо для подтверждения электронной почты.",
                mUser!!.EmailChange
            )
        } else {
            textUserEmailNew.text = ""
        }
    }

    private fun sendEmail() {
        // The message is shown before modify is called, so it does not depend on how the request
        // turns out.
        showInfoMessage(
            String.format(
                "На адрес %s было отправлено письмо для подтверждения электронной почты.",
                editEmailTextView.text.toString()
            )
        )
        // Name and Surname are sent back unchanged from userUtils, and only Email comes from the
        // field.
        val user_params = Bundle()
        user_params.putString("Name", UtkonosApplication.getApp().userUtils.userName)
        user_params.putString("Surname", UtkonosApplication.getApp().userUtils.userSurname)
        user_params.putString("Email", editEmailTextView.text.toString())
        UtkonosApplication.getApp().userUtils.modify(user_params)
    }

    private fun showChangeEmailDialog() {
        // When fragmentManager is null the dialog is simply not shown.
        if (fragmentManager != null) {
            val transaction = fragmentManager!!.beginTransaction()
            // The dialog is seeded with the pending change, which may be empty, rather than with
            // the current email.
            EditUserEmailDialog.newInstance(UtkonosApplication.getApp().userUtils.emailChange, onUserEmailEdit)
                .show(transaction, EditUserPhoneDialog::class.java.simpleName)
        }
    }

    /**
     * Runs on the main thread because it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserModifiedEvent(event: UserChangeEvent) {
        try {
            mUser = UtkonosApplication.getApp().userUtils.user
        } catch (e: IndexOutOfBoundsException) {
            Timber.e(e)
        }

        if (mUser != null) {
            // The message is repeated only while the profile's Email still differs from the field,
            // meaning the new address is unconfirmed.
            if (mUser!!.Email != editEmailTextView.text.toString()) {
                baseActivity.showInfoMessage(
                    String.format(
                        "На адрес %s было отправлено письмо для подтверждения электронной почты.",
                        editEmailTextView.text.toString()
                    )
                )
            }
        }

        updateUi()
    }

    interface OnUserEmailChanged {
        fun onUserEmailChanged(userEmail: String)
    }

    companion object {

        /**
         * Takes no arguments; the fragment reads all its state from the application in
         * onViewCreated.
         */
        fun newInstance(): UserEmailConfirmationFragment {
            return UserEmailConfirmationFragment()
        }
    }
}
