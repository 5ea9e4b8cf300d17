/*
 * Asks the user to confirm cancelling an order edit, using a Yes/Cancel alert. Yes posts an empty
 * result under REQUEST_CODE_ORDER_EDIT_CANCEL on the parent fragment manager and then closes.
 * Cancel only closes. Create the dialog through newInstance so that the frame style is applied
 * before it is shown.
 */
package ru.torletor.lentochka.presentation.order

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ru.torletor.lentochka.R

class OrderEditCancelConfirmationDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())

        builder.setTitle(R.string.order_edit_cancel_title)
        builder.setMessage(R.string.order_edit_cancel_message)

        builder.setPositiveButton(R.string.answer_yes, DialogInterface.OnClickListener { di, i ->
            parentFragmentManager.setFragmentResult(REQUEST_CODE_ORDER_EDIT_CANCEL, Bundle())
            dismiss()
        })

        // No result is set here, so a listener for the request key does not fire when the user
        // backs out.
        builder.setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { di, i ->
            dismiss()
        })

        val dialog = builder.create()

        return dialog
    }

    companion object {

        const val REQUEST_CODE_ORDER_EDIT_CANCEL = "REQUEST_CODE_ORDER_EDIT_CANCEL"

        @JvmStatic
        fun newInstance(): OrderEditCancelConfirmationDialogFragment {
            val fragment = OrderEditCancelConfirmationDialogFragment()
            // The style has to be set before the dialog is created, which is why the factory sets
            // it right after construction.
            fragment.setStyle(STYLE_NO_FRAME, R.style.BaseDialog)
            return fragment
        }
    }
}
