/*
 * Asks the user to confirm editing an order, warning that the cart is not empty, using a
 * Yes/Cancel alert. Yes posts an empty result under REQUEST_CODE_ORDER_EDIT_CONFIRMATION on the
 * parent fragment manager and closes. Cancel closes without a result. Create it through
 * newInstance so the frame style is set.
 */
package ru.torletor.lentochka.presentation.order

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ru.torletor.lentochka.R

class OrderEditConfirmationDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())

        builder.setTitle(R.string.update_order_cart_not_empty_title)
        builder.setMessage(R.string.update_order_cart_not_empty_message)

        builder.setPositiveButton(R.string.answer_yes, DialogInterface.OnClickListener { di, i ->
            parentFragmentManager.setFragmentResult(REQUEST_CODE_ORDER_EDIT_CONFIRMATION, Bundle())
            dismiss()
        })

        // Dismissing without a result leaves the edit flow untouched.
        builder.setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { di, i ->
            dismiss()
        })

        val dialog = builder.create()

        return dialog
    }

    companion object {

        const val REQUEST_CODE_ORDER_EDIT_CONFIRMATION = "REQUEST_CODE_ORDER_EDIT_CONFIRMATION"

        @JvmStatic
        fun newInstance(): OrderEditConfirmationDialogFragment {
            val fragment = OrderEditConfirmationDialogFragment()
            // Applied before creation, so the dialog is built with the BaseDialog theme and no
            // frame.
            fragment.setStyle(STYLE_NO_FRAME, R.style.BaseDialog)
            return fragment
        }
    }
}
