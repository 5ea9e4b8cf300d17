package ru.torletor.lentochka.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Shows one delivery advantage: its header as the title and its text as the message.
 */
class DeliveryAdvantageDialog(private val header: String? = null, private val message: String = "") : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(header)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
