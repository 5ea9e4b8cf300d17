/*
 * Asks the user how to handle alcohol in an order and reports the choice to the host activity.
 * onAttach binds the listener by casting the context, and rethrows a ClassCastException naming the
 * context when it does not implement the interface. Each button calls its listener method and then
 * dismisses. The message is a single SpannableString built from three string resources with three
 * colored ranges: a brown first part, a red middle part about the ban on alcohol delivery, and a
 * brown last part.
 */
package ru.torletor.lentochka.dialog

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import ru.torletor.lentochka.R
import ru.torletor.lentochka.view.FontManager
import ru.torletor.lentochka.view.UtkonosTextView

class AlcoholDeliveryDialogFragment : DialogFragment() {
    private val TAG = "AlcoholConditionsDialog"

    interface AlcoholDeliveryDialogListener {
        fun onAlcoholDeliveryDialogPositiveClick(dialog: DialogFragment)
        fun onDeleteAlcoholClick(dialog: DialogFragment)
    }

    // Use this instance of the interface to deliver action events
    internal lateinit var listener: AlcoholDeliveryDialogListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the AlcoholDeliveryDialogListener so we can send events to the host
            listener = context as AlcoholDeliveryDialogListener
        } catch (e: ClassCastException) {
            // The context doesn't implement the interface, throw exception
            throw ClassCastException((context.toString() + " must implement AlcoholDeliveryDialogListener"))
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.alcohol_delivery_dialog_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FontManager.setFont(view)

        setMessageText()

        // Cancel reports onDeleteAlcoholClick; the listener is called before dismiss so the host
        // sees the choice while the dialog is still attached.
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.buttonCancel).setOnClickListener {
            listener.onDeleteAlcoholClick(this)
            dismiss()
        }

        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.buttonConfirm).setOnClickListener {
            listener.onAlcoholDeliveryDialogPositiveClick(this)
            dismiss()
        }
    }

    /**
     * Builds text1 + " \n" + text2 + " " + text3. For example, lengths 10, 8 and 5 give 26
     * characters: [0,10) brown, [10,20) red (the " \n" plus text2), and [20,26) brown (the space
     * plus text3).
     */
    private fun setMessageText() {
        // Returns when the fragment is not attached, because resources and ContextCompat.getColor
        // need a context.
        if (context == null) return
        val text1 = resources.getString(R.string.alcohol_delivery_message_one)
        val text2= resources.getString(R.string.alcohol_delivery_message_two)
        val text3= resources.getString(R.string.alcohol_delivery_message_three)

        val spannable1=SpannableString(text1+" \n$text2 $text3")
        val color1 = ContextCompat.getColor(context!!, R.color.greyish_brown)
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps each color from spreading onto text inserted at its
        // edges.
        spannable1.setSpan(ForegroundColorSpan(color1), 0, text1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // выделим красным цветом часть текста о запрете доставки алкоголя
        var start = text1.length
        var end = text1.length + text2.length + 2 // +2 это " \n", которую вставили
        val color2 = ContextCompat.getColor(context!!, R.color.styleLightRed)
        spannable1.setSpan(ForegroundColorSpan(color2), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The red range ends exactly where this one begins, so the ranges do not overlap.
        start = text1.length + text2.length + 2
        // This end equals the string length (26 in the example), which setSpan allows.
        end = text1.length + text2.length + text3.length + 3
        val color3 = ContextCompat.getColor(context!!, R.color.greyish_brown)
        spannable1.setSpan(ForegroundColorSpan(color3), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.textMessageThirdPart).text=spannable1
    }

    companion object {

        @JvmStatic
        fun newInstance(): AlcoholDeliveryDialogFragment = AlcoholDeliveryDialogFragment()
    }
}
