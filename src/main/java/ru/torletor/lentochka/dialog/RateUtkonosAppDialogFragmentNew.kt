/*
 * Shows a dialog that asks the user to rate the app; a rating of 4–5 opens the app's Google Play
 * page, and a rating of 1–3 needs a text comment that is sent as a suggestion request.
 * showIfNeeded decides whether to show it, using values stored through AppUtils: the last-shown
 * time, a launch counter, a "user rated" flag and a "don't ask again" flag. The rating listener
 * switches the button labels, and buttonTwo's click handler picks its action from its current
 * label. Labels, rating and comment are saved in onSaveInstanceState and restored in
 * onViewCreated. Closing the dialog without a button tap counts as a refusal in onDismiss.
 */
package ru.torletor.lentochka.dialog

import android.content.DialogInterface
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope

import java.util.Locale

import kotlinx.android.synthetic.main.rate_utkonos_app_dialog_fragment_layout.*
import kotlinx.coroutines.delay

import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.R
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.api.requests.SuggestAddRequest
import ru.torletor.lentochka.view.UtkonosSnackBar.TSnackbar
import ru.torletor.lentochka.view.UtkonosTextView
import timber.log.Timber

class RateUtkonosAppDialogFragmentNew : DialogFragment(),
    SuggestAddRequest.SuggestAddListener {

    /**
     * Read from the arguments in onViewCreated, where it becomes an empty string if none was
     * passed, and sent as OrderId in sendSuggest.
     */
    private var orderId: String? = null

    /**
     * Set by either button's click handler; onDismiss reads it to tell a button-driven close from
     * a dialog closed any other way.
     */
    private var hasUserTappedOnDialogButtons: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.rate_utkonos_app_dialog_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        orderId = arguments?.getString(ARG_ORDER_ID) ?: ""

        with(userComment) {
            // убираем линию снизу EditText
            hideLine()
            // разрешаем перенос строк
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
            // это позволит прижать текст к верхней границе
            setLayoutGravity(Gravity.TOP)
            // не более трёх строк
            setMaxLines(3)
        }

        // The label may change from "don't ask" to "cancel" after a rating is picked, but the
        // handler stays the same: it always sets the don't-ask flag. An untouched rating bar gives
        // 0, which is sent to analytics as null.
        buttonOne.setOnClickListener {
            hasUserTappedOnDialogButtons = true
            // buttonOne - это "Больше не спрашивать"
            AppUtils.setDontAskAgainRateApp(true)
            val utkonosAppRating =
                utkonosAppRating.rating.toInt()
            // передаем оценку только если пользователь ее ставил (чтобы не посылать значение 0 в аналитику)
            AnalyticsImpl.logRateAppDialogPressed("cancel", if (utkonosAppRating == 0) null else utkonosAppRating, false)
            dismiss()
        }

        buttonTwo.setOnClickListener {
            hasUserTappedOnDialogButtons = true
            // The action is chosen by the button's current text, which starts as the "later" label
            // and becomes the "send" label once the rating listener fires.
            val buttonLabel = (it as UtkonosTextView).text.toString().uppercase(Locale.getDefault())
            if (buttonLabel == getString(R.string.later)) {
                // buttonTwo - Нажимая на него, пользователь убирает окно приложения и оно появится еще раз через n дней
                // Дата последнего показа окна и так записана в AppUtils.getRateAppDialogLastTime()
                AppUtils.setDontAskAgainRateApp(false)
                AppUtils.setUserRatedApp(false)
                AnalyticsImpl.logRateAppDialogPressed("later",null, false)
                dismiss()
            } else if (buttonLabel == getString(R.string.send)) {
                val rating = utkonosAppRating.rating
                // A rating of 0, or one strictly between 3 and 4, matches neither band, so tapping
                // send does nothing.
                if (rating >= 4.0F && rating <= 5.0F) {
                    navigateToGooglePlay()
                    AnalyticsImpl.logRateAppDialogPressed("sent", utkonosAppRating.rating.toInt(), true)
                    // пользователь поставил оценку в гугл плее,
                    // повторно диалог показываем не раньше чем через три месяца
                    AppUtils.setUserRatedApp(true)
                    dismiss()
                } else if (rating >= 1.0F && rating <= 3.0F) {
                    val userCommentText = userComment.text.toString().trim()
                    // An empty comment goes through onSuggestAddError, so the user sees the red
                    // snackbar and the dialog stays open for another try.
                    if (TextUtils.isEmpty(userCommentText)) {
                        onSuggestAddError(getString(R.string.you_didnt_enter_message_text))
                    } else {
                        // The dialog is not dismissed here; onSuggestAdded closes it once the
                        // request succeeds, and on failure it stays open.
                        sendSuggest(userCommentText)
                        AnalyticsImpl.logRateAppDialogPressed("sent", utkonosAppRating.rating.toInt(), false)
                        AppUtils.setUserRatedApp(true)
                    }
                }
            }
        }

        // Any rating change sets the labels to cancel/send, which moves buttonTwo's handler into
        // its send branch. It also shows or hides the comment field according to the band.
        utkonosAppRating.setOnRatingChangedListener { _, rating ->
            buttonOne.text = getString(R.string.cancel)
            buttonTwo.text = getString(R.string.send)
            if (rating >= 4.0F && rating <= 5.0F) {
                onRatingMoreThanThree()
            } else if (rating >= 1.0F && rating <= 3.0F) {
                onRatingLessThanFour()
            }
        }

        // Rebuilds the UI after recreation: labels fall back to their initial texts if missing,
        // and the comment is restored and the keyboard shown only in the 1–3 band.
        if (savedInstanceState != null) {
            buttonOne.text = savedInstanceState.getString(
                PARAM_BUTTON_DONT_ASK,
                getString(R.string.dont_ask)
            )
            buttonTwo.text = savedInstanceState.getString(
                PARAM_BUTTON_ASK_LATER,
                getString(R.string.later)
            )
            utkonosAppRating.rating =
                savedInstanceState.getFloat(PARAM_RATING_VIEW_VALUE, 0f)

            val rating = utkonosAppRating.rating

            if (rating >= 4.0F && rating <= 5.0F) {
                onRatingMoreThanThree()
            } else if (rating >= 1.0F && rating <= 3.0F) {
                val text = savedInstanceState.getString(PARAM_USER_COMMENT)
                if (text != null && text.isNotEmpty()) {
                    userComment.setText(text)
                }
                onRatingLessThanFour()
            }
        }
    }

    /**
     * Requires an attached activity for the keyboard helper; if there is none, the comment field's
     * visibility is left unchanged.
     */
    private fun onRatingMoreThanThree() {
        activity?.let {
            AppUtils.hideKeyBoard(it, userComment.editText)
            userComment.visibility = View.GONE
        }
    }

    /**
     * Shows the comment field, focuses it and opens the keyboard. Like onRatingMoreThanThree, it
     * does nothing without an activity.
     */
    private fun onRatingLessThanFour() {
        activity?.let {
            AppUtils.showKeyBoard(it, userComment.editText)
            userComment.visibility = View.VISIBLE
            userComment.requestFocus()
        }
    }

    /**
     * Called on a new instance to show it or not. A dialog never shown is always shown. After a
     * rating it waits three months, and after "don't ask again" one month. Otherwise the launch
     * counter must exceed LAUNCHES_UNTIL_PROMPT and two days must have passed: starting from 0,
     * three skipped calls raise it to 3, and the fourth call shows if the time has passed.
     */
    fun showIfNeeded(manager: FragmentManager, tag: String) {
        // Each display resets the launch counter and stamps the time, so every later check counts
        // from this moment.
        val show = fun() {
            AppUtils.setRateAppDialogLaunches(0)
            AppUtils.setRateAppDialogLastTime()
            show(manager, tag)
            AnalyticsImpl.logRateAppDialogShown("report")
        }
        val currTime = System.currentTimeMillis()
        val dateShownLast = AppUtils.getRateAppDialogLastTime()

        // диалог ещё ни разу не показывали - показываем
        // TODO возможно надо проверить, что пользователь авторизирован???
        if (dateShownLast == 0L) {
            // A stored time of 0 means no display has ever been recorded.
            show()
        } else if (AppUtils.isUserRatedApp()) {
            // TODO возможно надо проверить, что пользователь авторизирован???
            // если пользователь оценил приложение, то через следующие три месяца показываем диалог
            val isTimeToShow = currTime > dateShownLast + THREE_MONTHS
            if (isTimeToShow) {
                show()
            }
        } else if (AppUtils.isDontAskAgainRateApp()) {
            // TODO возможно надо проверить, что пользователь авторизирован???
            // если нажата кнопка "Больше не спрашивать", то через месяц показываем диалог
            val isTimeToShow = currTime > dateShownLast + ONE_MONTH
            if (isTimeToShow) {
                show()
            }
        } else {
            var daysLate = AppUtils.getRateAppDialogLaunches()
            if (daysLate > LAUNCHES_UNTIL_PROMPT
                && currTime > dateShownLast + MILLIS_UNTIL_PROMPT
            ) {
                show()
            } else {
                // The counter is incremented and stored only when the dialog is not shown.
                AppUtils.setRateAppDialogLaunches(++daysLate)
            }
            
        }
    }

    /**
     * Builds the request from the stored user profile and the order id. The name is first name and
     * surname joined by a space. The result comes back through onSuggestAdded or onSuggestAddError
     * because this fragment is passed as the listener.
     */
    private fun sendSuggest(userComment: String) {
        val params = Bundle()
        val userUtils = UtkonosApplication.getApp().userUtils
        params.putString("TypeId", "3")
        params.putString("Email", userUtils.getUserEmail())
        params.putString("Phone", userUtils.getPhone())
        params.putString("Name", userUtils.getUserName() + " "+ userUtils.getUserSurname())
        params.putString("OrderId", orderId)
        params.putString("Message", userComment)
        SuggestAddRequest(this).add(params)
    }

    override fun onSuggestAdded() {
        // The coroutine waits while the fragment is stopped, so dismiss() never runs after its state
        // is saved, and lifecycleScope cancels it if the fragment is destroyed during the delay.
        lifecycleScope.launchWhenStarted {
            showInfoMessage(getString(R.string.feedback_accepted))
            AnalyticsImpl.logRateAppSuccess()
            // показываем сообщение и закрываем диалог через 1,5 сек
            delay(1500)
            dismiss()
        }
    }

    /**
     * Also called directly for the empty-comment check, so that case logs the error event as well.
     */
    override fun onSuggestAddError(error: String) {
        showAlertMessage(error)
        AnalyticsImpl.logRateAppError()
    }

    private fun navigateToGooglePlay() {
        context?.let {
            // открываем гугл плей на странице приложения
            val uri: Uri = Uri.parse("market://details?id=" + it.packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // If no app handles the market URI, the error is only logged; the caller still logs
            // "sent", sets the rated flag and dismisses.
            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                Timber.e(e)
            }
        }
    }

    /**
     * The labels are saved because they show whether a rating was already picked; onViewCreated
     * reads these keys back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(PARAM_BUTTON_DONT_ASK, buttonOne.text.toString())
        outState.putString(PARAM_BUTTON_ASK_LATER, buttonTwo.text.toString())
        outState.putFloat(PARAM_RATING_VIEW_VALUE, utkonosAppRating.rating)
        outState.putString(PARAM_USER_COMMENT, userComment.text.toString())
        super.onSaveInstanceState(outState)
    }

    /**
     * The message is parsed as HTML and shown on the dialog's root view. Returns the snackbar, or
     * null when the fragment has no context.
     */
    fun showInfoMessage(message: String): TSnackbar? {
        context?.let {
            val infoSnackbar: TSnackbar = TSnackbar.make(
                root,
                Html.fromHtml(message),
                TSnackbar.LENGTH_LONG
            )
            val view: View = infoSnackbar.view
            view.setBackgroundColor(ContextCompat.getColor(it, R.color.lightblue))
            val textView = view.findViewById<UtkonosTextView>(R.id.snackbar_text)
            textView.setTextColor(ContextCompat.getColor(it, R.color.text_white))
            infoSnackbar.show()
            return infoSnackbar
        }
        return null
    }

    /**
     * Same as showInfoMessage but with a red background and no return value.
     */
    private fun showAlertMessage(message: String) {
        context?.let {
            val infoSnackbar: TSnackbar = TSnackbar.make(
                root,
                Html.fromHtml(message),
                TSnackbar.LENGTH_LONG
            )
            val view: View = infoSnackbar.view
            view.setBackgroundColor(ContextCompat.getColor(it, R.color.styleLightRed))
            val textView = view.findViewById<UtkonosTextView>(R.id.snackbar_text)
            textView.setTextColor(ContextCompat.getColor(it, R.color.text_white))
            infoSnackbar.show()
        }
    }

    /**
     * Runs on every dismissal, including those from the button handlers; the flag stops those from
     * being counted again as a cancel and keeps "later" from being overwritten with don't-ask.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if (!hasUserTappedOnDialogButtons) {
            // диалог закрыт без нажатия на кнопки - считаем это отказом
            AppUtils.setDontAskAgainRateApp(true)
            val utkonosAppRating =
                utkonosAppRating.rating.toInt()
            AnalyticsImpl.logRateAppDialogPressed("cancel", if (utkonosAppRating == 0) null else utkonosAppRating, false)
        }
        super.onDismiss(dialog)
    }

    companion object {

        /**
         * 30 × 24 × 60 × 60 × 1000 = 2,592,000,000, which is above Int's maximum, so the L suffix
         * keeps the product a Long.
         */
        private const val ONE_MONTH = 30 * 24 * 60 * 60 * 1000L // month in ms

        /**
         * 3 × 2,592,000,000 = 7,776,000,000 ms, checked after the user has rated the app.
         */
        private const val THREE_MONTHS = 3 * 30 * 24 * 60 * 60 * 1000L // three months in ms

        /**
         * The counter has to be strictly greater than this, so the check passes first at 3.
         */
        private const val LAUNCHES_UNTIL_PROMPT = 2 // запусков, после которых нужно показывать диалог

        private const val DAYS_UNTIL_PROMPT = 2 // дней с последнего показа диалога

        // переменные для сохранения текущего состояния диалога
        private const val PARAM_BUTTON_DONT_ASK = "button_dont_ask"
        private const val PARAM_BUTTON_ASK_LATER = "button_ask_later"
        private const val PARAM_RATING_VIEW_VALUE = "rating_view_value"
        private const val PARAM_USER_COMMENT = "user_comment"
        /**
         * 2 × 86,400,000 = 172,800,000 ms; it fits in an Int and is widened to Long when added to
         * the stored time.
         */
        private const val MILLIS_UNTIL_PROMPT = DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000 // DAYS_UNTIL_PROMPT in ms
        
        private const val ARG_ORDER_ID = "order_id"

        @JvmStatic
        fun newInstance(orderId: String) = RateUtkonosAppDialogFragmentNew().apply {
            val bundle = Bundle()
            bundle.putString(ARG_ORDER_ID, orderId)
            arguments = bundle
        }
    }
}
