/*
 * Asks the user to confirm they are an adult before a goods item is used, and reports the answer
 * through a listener. The item is read from the fragment arguments when the view is created. The
 * message is built from three string resources with coloured spans, and tapping it opens the rules
 * page. Confirm stores the adult flag, notifies the listener with the item and dismisses. Cancel
 * notifies the listener and dismisses. With no listener the dialog still closes but nobody is
 * told.
 */
package ru.torletor.lentochka.dialog

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.R
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.view.FontManager
import ru.torletor.lentochka.view.UtkonosTextView

class AreYouAdultDialogFragment : DialogFragment() {
    /**
     * A plain field, so it is not restored if the system recreates the fragment, and callbacks are
     * then skipped.
     */
    var listener: AreYouAdultDialogListener? = null
    private val TAG = "AreYouAdultDialog"
    var goodsItem: GoodsItem? = null
    private val rulesURL = "https://www.shop.example/doc/380"

    interface AreYouAdultDialogListener {
        fun onAreYouAdultDialogPositiveClick(dialog: DialogFragment?, goodsItem: GoodsItem?)
        fun onAreYouAdultDialogNegativeClick(dialog: DialogFragment?)
    }

    fun setDialogListener(l: AreYouAdultDialogListener) {
        try {
            listener = l
        } catch (e: ClassCastException) {
            throw ClassCastException("$l must implement AreYouAdultDialogListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.are_you_adult_dialog_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Overwrites any value assigned to the field beforehand; with no arguments (as from
        // newInstance) the item becomes null.
        goodsItem = this@AreYouAdultDialogFragment.arguments?.getSerializable("goodsItem") as GoodsItem?
        FontManager.setFont(view)
        setMessageText()
        requireView().findViewById<View>(ru.torletor.R.id.textMessage).setOnClickListener { v: View? -> showRules() }
        requireView().findViewById<View>(ru.torletor.R.id.buttonCancel).setOnClickListener {
            if (listener != null) {
                listener!!.onAreYouAdultDialogNegativeClick(this@AreYouAdultDialogFragment)
            }
            this@AreYouAdultDialogFragment.dismiss()
        }
        requireView().findViewById<View>(ru.torletor.R.id.buttonConfirm).setOnClickListener {
            // Stored before and regardless of whether a listener is set, so the confirmation
            // persists even when nobody is notified.
            AppUtils.setConfirmedAdult(true)
            if (listener != null) {
                listener!!.onAreYouAdultDialogPositiveClick(this@AreYouAdultDialogFragment, goodsItem)
            }
            dismiss()
        }
    }

    private fun showRules() {
        if (!TextUtils.isEmpty(rulesURL)) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(rulesURL)
            startActivity(intent)
        }
    }

    private fun setMessageText() {
        val context = context
        // Without a context the message keeps the layout's default text.
        if (context != null) { // set message string
            val message = context.resources.getString(R.string.alcohol_confirm_message)
            val message1 = context.resources.getString(R.string.alcohol_confirm_message1)
            val message2 = context.resources.getString(R.string.alcohol_confirm_message2)
            // The layout is message, " \n", message1, " ", message2, so the length is m+a+b+3 for
            // part lengths m, a and b; the span offsets below rely on exactly these separators.
            val commonMessage = "$message \n$message1 $message2"
            val spanText: Spannable = SpannableString(commonMessage)
            // set message part 1 text style
            spanText.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.greyish_brown)),
                0, message.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // set message part 2 text style
            spanText.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.styleLightActive)),
                message.length, message.length + message1.length + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // With m=10, a=5 and b=7 the spans are [0,10), [10,17) and [17,25), so the middle span
            // covers " \n" plus message1 and this last one covers " " plus message2.
            spanText.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.greyish_brown)),
                message.length + message1.length + 2,
                message.length + message1.length + message2.length + 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // show message
            val tv = requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.textMessage)
            tv.text = spanText
        }
    }

    companion object {
        /**
         * Creates the dialog without arguments, so goodsItem ends up null unless arguments are
         * supplied afterwards.
         */
        @JvmStatic
        fun newInstance(): AreYouAdultDialogFragment {
            return AreYouAdultDialogFragment()
        }
    }
}
