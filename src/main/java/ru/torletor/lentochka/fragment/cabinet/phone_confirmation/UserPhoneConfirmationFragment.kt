/*
 * Lets the user confirm a phone number by entering a code sent by SMS. The code can be typed or
 * filled in from an incoming SMS. A hidden EditText holds the real input, and every edit is pushed
 * into the view model's pin LiveData. updateUI then redraws four display cells and starts
 * confirmation once four characters exist. The view model's onAuthCodeSent result sets the resend
 * countdown, which a java.util.Timer advances once a second on the UI thread. When authorization
 * succeeds, a listener gets the displayed phone number and the activity navigates back.
 */
package ru.torletor.lentochka.fragment.cabinet.phone_confirmation

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import fr.castorflex.android.circularprogressbar.CircularProgressBar
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import ru.torletor.R
import ru.torletor.lentochka.R as LentochkaR
import ru.torletor.lentochka.ServicesApiPhoneImpl
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.fragment.TitledBaseDialogFragment
import ru.torletor.lentochka.services.ServicesApiPhone
import ru.torletor.lentochka.view.MaskedEditText
import ru.torletor.lentochka.view.UtkonosTextView
import ru.torletor.for_customers.online_store.base.presentation.activity.BaseLinearNavigationActivity
import ru.torletor.tools.backend.pojo.SendAuthCodeResponseBody
import timber.log.Timber

class UserPhoneConfirmationFragment : TitledBaseDialogFragment() {

    /**
     * Set only by newInstance and not kept in arguments, so after the system recreates the
     * fragment it is uninitialized and onAuthorized falls back to the parent fragment or activity.
     */
    private lateinit var phoneConfirmedListener: PhoneConfirmedListener
    /**
     * Set from the send result, decremented once per timer tick, and the timer stops itself on the
     * tick that finds it at 0.
     */
    var leftTimeout: Int = 0 //Таймаут (в сек.) для кнопки "Получить код" и текста о повторной отправке

    /**
     * At most one timer is live, because startTimer cancels any earlier one before creating a new
     * one.
     */
    private var mTimer: Timer? = null
    /**
     * Comes from the arguments and stays empty when the key is absent, in which case the phone
     * field is not prefilled.
     */
    private var userPhone: String = ""

    private val viewModel: UserPhoneConfirmationViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, when the fragment is attached, so the context check inside passes.
        startSmsReceiver()
        userPhone = requireArguments().getString(USER_PHONE_KEY, "")
        // The observer registered in onViewCreated receives this stored result and starts the
        // countdown; `as?` yields null when the argument is missing or of another type.
        viewModel.onAuthCodeSent.value = requireArguments().getSerializable(
            AUTH_CODE_RESULT_KEY
        ) as? SendAuthCodeResponseBody
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return attachCustomView(
            inflater,
            LentochkaR.layout.fragment_user_phone_confirmation,
            container
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsImpl.logViewAuthCodeEnter()
        setTitle(getString(LentochkaR.string.title_fragment_phone_confirmation))

        // Tapping any of the four display cells opens the keyboard for the hidden input field.
        requireView().findViewById<UtkonosTextView>(R.id.editCode1)?.setOnClickListener(pinCodeFieldOnClickListener)
        requireView().findViewById<UtkonosTextView>(R.id.editCode2)?.setOnClickListener(pinCodeFieldOnClickListener)
        requireView().findViewById<UtkonosTextView>(R.id.editCode3)?.setOnClickListener(pinCodeFieldOnClickListener)
        requireView().findViewById<UtkonosTextView>(R.id.editCode4)?.setOnClickListener(pinCodeFieldOnClickListener)

        // Focus and a caret at the end make each typed character append to the existing text.
        requireView().findViewById<EditText>(R.id.pinCodeEditText)?.requestFocus()
        requireView().findViewById<EditText>(R.id.pinCodeEditText)?.setSelection(
            requireView().findViewById<EditText>(R.id.pinCodeEditText).text.length
        )
        requireView().findViewById<EditText>(R.id.pinCodeEditText)?.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // postValue delivers the pin to updateUI later on the main thread; SMS autofill
                // also flows through this watcher.
                viewModel.pin.postValue(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        //скрываем сообщение о повторной отправке кода
        requireView().findViewById<UtkonosTextView>(R.id.sendSmsDescription)?.visibility = View.GONE

        //по нажатию отправить код повторно
        requireView().findViewById<UtkonosTextView>(R.id.buttonSendCode)?.setOnClickListener {
            // A resend requests a new code, whose result arrives again through onAuthCodeSent and
            // restarts the countdown.
            AnalyticsImpl.logResendAuthCodeClicked()
            sendCode()
        }

        if (userPhone.isNotEmpty()) {
            requireView().findViewById<MaskedEditText>(R.id.editPhoneNumber)?.setText(userPhone)
        }

        // All observers use the view lifecycle, so they stop delivering once the view is
        // destroyed.
        viewModel.progress.observe(viewLifecycleOwner, ::showProgress)

        viewModel.pin.observe(viewLifecycleOwner, ::updateUI)

        viewModel.error.observe(viewLifecycleOwner, ::showAlertMessage)

        viewModel.onAuthCodeSent.observe(viewLifecycleOwner, ::onAuthCodeSent)

        viewModel.onAuthorized.observe(viewLifecycleOwner, {
            onAuthorized()
        })
    }

    /**
     * Слушаем изменение пина
     */
    private fun updateUI(pin: String) {
        // Resets the underline colour on every change, clearing an earlier pass or error colour.
        setNormal()
        // Each cell shows its character or an en dash, so pin "73" renders as 7, 3, dash, dash.
        if (pin.isNotEmpty()) requireView().findViewById<UtkonosTextView>(R.id.editCode1).setText(pin[0].toString()) else requireView().findViewById<UtkonosTextView>(R.id.editCode1).setText("\u2013")
        if (pin.length >= 2) requireView().findViewById<UtkonosTextView>(R.id.editCode2).setText(pin[1].toString()) else requireView().findViewById<UtkonosTextView>(R.id.editCode2).setText("\u2013")
        if (pin.length >= 3) requireView().findViewById<UtkonosTextView>(R.id.editCode3).setText(pin[2].toString()) else requireView().findViewById<UtkonosTextView>(R.id.editCode3).setText("\u2013")
        // Confirmation fires on every change while the length is at least 4. A five-character pin
        // shows only its first four characters but sends the full text.
        if (pin.length >= 4) {
            requireView().findViewById<UtkonosTextView>(R.id.editCode4).setText(pin[3].toString())
            doConfirm()
        } else requireView().findViewById<UtkonosTextView>(R.id.editCode4).setText("\u2013")
    }

    /**
     * The work is posted to the field's message queue and toggles the soft keyboard, so a tap
     * while the keyboard is open may hide it.
     */
    private val pinCodeFieldOnClickListener = View.OnClickListener {
        requireView().findViewById<EditText>(R.id.pinCodeEditText).post {
            val inputMethodManager =
                context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.toggleSoftInputFromWindow(
                requireView().findViewById<EditText>(R.id.pinCodeEditText).applicationWindowToken,
                InputMethodManager.SHOW_IMPLICIT, 0
            )
            requireView().findViewById<EditText>(R.id.pinCodeEditText).requestFocus()
            requireView().findViewById<EditText>(R.id.pinCodeEditText).setSelection(
                requireView().findViewById<EditText>(R.id.pinCodeEditText).text.length
            )
        }
    }

    /**
     * Авторизация прошла успешно - возвращаемся на предыдущую страницу.
     */
    private fun onAuthorized() {
        // Uses the displayed, masked text of the field, unlike sendCode and doConfirm, which send
        // rawText.
        val phoneNumber =
            requireView().findViewById<MaskedEditText>(R.id.editPhoneNumber)?.text.toString()

        // The explicitly supplied listener wins; otherwise the parent fragment, then the activity,
        // is used if it implements the interface, and nothing is called if neither does.
        val listener = if (::phoneConfirmedListener.isInitialized) phoneConfirmedListener
        else (parentFragment as? PhoneConfirmedListener ?: activity as? PhoneConfirmedListener)
        listener?.onPhoneConfirmed(phoneNumber)

        (requireActivity() as BaseLinearNavigationActivity).fragmentNavigationController?.navigateBack()
    }

    private fun onAuthCodeSent(authCodeResult: SendAuthCodeResponseBody) {
        // The timeout is taken even when sending failed, so a countdown can run without the
        // success message.
        leftTimeout = authCodeResult.timeout
        if (authCodeResult.isSuccess) {
            showInfoMessage(getString(LentochkaR.string.auth_code_sent))
            // Меняем текст кнопки повторной отправки
            requireView().findViewById<UtkonosTextView>(R.id.buttonSendCode)
                .text = getString(LentochkaR.string.button_get_code_again)
            //Скрываем кнопку к переотправке  и показываем обратный отсчёт
            requireView().findViewById<UtkonosTextView>(R.id.buttonSendCode).visibility = View.GONE
            requireView().findViewById<UtkonosTextView>(R.id.sendSmsDescription)?.visibility =
                View.VISIBLE
            requireView().findViewById<EditText>(R.id.pinCodeEditText).requestFocus()
        }
        // Always restarts the timer; with a timeout of 0 the first tick shows the resend button
        // and stops.
        startTimer()
    }

    private fun setPass() {
        setCodeStatus(LentochkaR.color.styleLightActive)
    }

    private fun setError() {
        setCodeStatus(LentochkaR.color.styleLightRed)
    }

    private fun setNormal() {
        setCodeStatus(LentochkaR.color.light_grey)
    }

    /**
     * Does nothing while detached, since no context is available to resolve the colour.
     */
    private fun setCodeStatus(@ColorRes colorId: Int) {
        context?.let {
            requireView().findViewById<View>(R.id.editCode1underline)
                .setBackgroundColor(ContextCompat.getColor(it, colorId))
            requireView().findViewById<View>(R.id.editCode2underline)
                .setBackgroundColor(ContextCompat.getColor(it, colorId))
            requireView().findViewById<View>(R.id.editCode3underline)
                .setBackgroundColor(ContextCompat.getColor(it, colorId))
            requireView().findViewById<View>(R.id.editCode4underline)
                .setBackgroundColor(ContextCompat.getColor(it, colorId))
        }
    }

    private fun startTimer() {
        // Cancelling first keeps a second start, from onResume or onAuthCodeSent, from running two
        // tickers.
        if (mTimer != null) {
            mTimer?.cancel()
            mTimer = null
        }
        mTimer = Timer()
        // Ticks start immediately and repeat every 1000 ms on the timer thread, so all view work
        // is posted to the UI thread. After detaching, activity is null and the tick does nothing.
        mTimer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                try {
                    activity?.runOnUiThread {
                        try {
                            // With a timeout of 90 the ticks show 01:30, 01:29 … 00:01. The next
                            // tick finds 0, swaps the countdown text for the button and cancels
                            // the timer.
                            if (leftTimeout > 0) {
                                requireView().findViewById<UtkonosTextView>(R.id.sendSmsDescription)
                                    ?.also {
                                        it.text = String.format(
                                            resources.getString(LentochkaR.string.send_sms_description),
                                            formatTimeout(leftTimeout)
                                        )
                                    }
                                requireView().findViewById<UtkonosTextView>(R.id.sendSmsDescription)?.visibility =
                                    View.VISIBLE
                                requireView().findViewById<UtkonosTextView>(R.id.buttonSendCode)?.visibility =
                                    View.GONE
                                --leftTimeout
                            } else {
                                requireView().findViewById<UtkonosTextView>(R.id.sendSmsDescription)?.visibility =
                                    View.GONE
                                requireView().findViewById<UtkonosTextView>(R.id.buttonSendCode)?.visibility =
                                    View.VISIBLE
                                stopTimer()
                            }
                        } catch (e: Exception) {
                            monitoring.phoneConfirmationFailure(e.message)
                            Timber.e(e)
                        }
                    }
                } catch (e: IllegalStateException) {
                    Timber.e(e)
                }
            }
        }, 0, 1000)
    }

    /**
     * Перевод таймаута в формат mm:ss
     */
    internal fun formatTimeout(timeout: Int): String {
        // Example: 125 seconds gives minutes 2 and seconds 5, formatted as "02:05".
        val seconds = timeout % 60
        val minutes = timeout / 60
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
    }

    /**
     * Calling this when no timer runs does nothing.
     */
    internal fun stopTimer() {
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer = null
        }
    }

    override fun onResume() {
        super.onResume()
        // The timer is not stopped on pause, only replaced here, so the countdown continues from
        // the current leftTimeout.
        startTimer()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here keeps the timer thread from ticking after the fragment is gone.
        stopTimer()
    }

    private fun sendCode() {
        // The unmasked phone number goes to the view model, which reports progress, errors and the
        // new send result through its LiveData.
        requireView().findViewById<MaskedEditText>(R.id.editPhoneNumber).rawText
            .also { viewModel.requestSendingCode(it) }
    }

    private fun doConfirm() {
        val phoneNumber = requireView().findViewById<MaskedEditText>(R.id.editPhoneNumber).rawText
        val code = requireView().findViewById<EditText>(R.id.pinCodeEditText).text.toString()

        // Underlines first take the pass colour; an empty code switches them to red and refocuses
        // the field without a request.
        setPass()
        if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.pinCodeEditText).text)) {
            setError()
            requireView().findViewById<EditText>(R.id.pinCodeEditText).requestFocus()
        } else {
            viewModel.getAccessToken(phoneNumber, code)
        }
    }

    private fun startSmsReceiver() {
        // Without a context the SMS receiver is not started and autofill never happens.
        if (context != null) {
            ServicesApiPhoneImpl.startSmsReceiver(
                requireContext(),
                object : ServicesApiPhone.ReadSmsCallback {
                    override fun onTaskFailure(exception: Exception) {
                        monitoring.phoneConfirmationFailure(exception.message)
                        Timber.e(exception)
                    }

                    override fun onSuccess(sms: String?) {
                        // The callback can arrive after the fragment was removed; in that case the
                        // SMS is not processed and the failure is reported instead.
                        if (isAdded) {
                            sms?.let { processSmsMessage(it) }
                        } else {
                            monitoring.phoneConfirmationFailure(
                                "Phone confirmation failed as fragment was not added"
                            )
                        }
                    }

                    override fun onListenerFailure(statusCode: Int?) {
                        monitoring.phoneConfirmationFailure(
                            "Phone confirmation failed with SMS Receiver Status Code ${
                                statusCode ?: "null"
                            } "
                        )
                        Timber.e("SmsListener#bindListener Error code %s", statusCode)
                    }
                }
            )
        }
    }

    /**
     * Из пришедшей СМС извлекаем код, убираем левые символы и подставляем полученный код в поля ввода
     */
    private fun processSmsMessage(sms: String) {
        // Keeps every digit in order and drops all other characters, so "Code 4821" becomes
        // "4821".
        val code = sms.fold("") { acc, c -> if (c in '0'..'9') "$acc$c" else acc }
        // Setting the text fires the TextWatcher, so the code reaches the pin LiveData and
        // confirmation like typed input.
        requireView().findViewById<EditText>(R.id.pinCodeEditText)?.setText(code)
    }

    private fun showProgress(show: Boolean) {
        // Driven by the view model's progress LiveData.
        requireView().findViewById<CircularProgressBar>(R.id.progress).visibility =
            if (show) View.VISIBLE else View.GONE
    }

    /**
     * Receives the phone number as displayed in the field after authorization succeeds.
     */
    interface PhoneConfirmedListener {
        fun onPhoneConfirmed(userPhone: String)
    }

    companion object {
        private const val USER_PHONE_KEY = "phone"
        private const val AUTH_CODE_RESULT_KEY = "auth_code_result"
        /**
         * userPhone defaults to the phone stored in the application's userUtils; the listener is
         * held in a field, so only the phone and send result survive recreation via arguments.
         */
        fun newInstance(
            phoneConfirmedListener: PhoneConfirmedListener,
            userPhone: String = UtkonosApplication.getApp().userUtils.phone,
            sendAuthCodeResult: SendAuthCodeResponseBody
        ) = UserPhoneConfirmationFragment().apply {
            this.phoneConfirmedListener = phoneConfirmedListener
            arguments = bundleOf(
                USER_PHONE_KEY to userPhone,
                AUTH_CODE_RESULT_KEY to sendAuthCodeResult
            )
        }
    }
}
