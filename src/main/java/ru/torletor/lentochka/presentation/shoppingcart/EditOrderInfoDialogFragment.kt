/*
 * Shows a bottom sheet with the info bottom sheet theme that inflates the edit-order info layout
 * and does nothing but close itself. Both the ok button and the close icon call dismiss.
 * newInstance takes no arguments, so there is no state to pass in or restore.
 */
package ru.torletor.lentochka.presentation.shoppingcart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import ru.torletor.lentochka.R

class EditOrderInfoDialogFragment: BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog is built, or the theme would not
        // apply.
        setStyle(STYLE_NORMAL, R.style.InfoBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_edit_order_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.ok).setOnClickListener {
            dismiss()
        }

        view.findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        fun newInstance(): EditOrderInfoDialogFragment {
            return EditOrderInfoDialogFragment()
        }
    }
}
