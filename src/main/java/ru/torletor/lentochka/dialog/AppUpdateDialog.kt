/*
 * Prompts the user to update the app through the store and records when the prompt was answered.
 * The description is passed through newInstance into a plain field and is kept across recreation
 * through the saved instance state. The dialog has no title bar, and its width is set to 312 dp in
 * onStart. Both buttons save today's date under "last_app_update_showed_date" before dismissing;
 * the go button also opens the market page for this app's package.
 */
package ru.torletor.lentochka.dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import java.text.SimpleDateFormat
import java.util.Calendar
import ru.torletor.lentochka.R
import ru.torletor.lentochka.SettingsManager
import ru.torletor.lentochka.view.UtkonosTextView
import timber.log.Timber

class AppUpdateDialog: BaseDialog() {

    private val TAG: String = "AppUpdateDialog"
    /**
     * Width in dp; onStart multiplies it by the display density, so density 2.0 gives 624 px.
     */
    private val DIALOG_WIDTH = 312

    /**
     * Held only in this field, not in the fragment arguments, which is why onSaveInstanceState
     * stores it.
     */
    private var description: String = ""

    companion object {
        fun newInstance(description: String): AppUpdateDialog {
            val args = AppUpdateDialog()
            args.description = description
            return args
        }
    }

    /********************************************
     * Жизненный цикл
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Falls back to an empty description when the key is missing.
            description = savedInstanceState.getString("description", "");
        }
    }

    override fun onStart() {
        super.onStart()
        // Returns when the fragment has no dialog, so no window layout is applied.
        val dialog = dialog ?: return
        val resources: Resources? = context?.getResources()
        val displayMetrics: DisplayMetrics? = resources?.getDisplayMetrics()
        if (getDialog()?.getWindow() != null) {
            getDialog()?.getWindow()?.setLayout((DIALOG_WIDTH * displayMetrics!!.density).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        if (dialog.window != null) {
            // Requested in onCreateDialog, before the view becomes the dialog content, because
            // requestFeature has no effect once content is set.
            dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the root's layout parameters are not applied; the width
        // comes from onStart.
        return inflater.inflate(R.layout.fragment_dialog_app_update, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.tvAppUpdateDescription).text = description
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.btnAppUpdateGo).setOnClickListener { openGooglePlay() }
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.btnAppUpdateClose).setOnClickListener { cancelAppUpdate() }
    }



    private fun openGooglePlay() {
        // Saved before the store is launched, so the date is recorded even if no app can open the
        // link.
        putShowedDate()
        val appPackageName = activity?.packageName
        try {
            // A market: URI with the app's package name; if no app handles it,
            // ActivityNotFoundException is logged and the dialog still closes.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (e: ActivityNotFoundException) {
            Timber.e(e)
        }
        try {
            // dismiss can throw IllegalStateException, which is logged instead of being raised.
            dismiss()
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    }

    private fun cancelAppUpdate() {
        putShowedDate()
        try {
            dismiss()
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    }

    private fun putShowedDate() {
        // Stores only the day, formatted as dd.MM.yyyy, so several answers on the same day leave
        // one value.
        SettingsManager.getInstance(context)!!.setString(
            "last_app_update_showed_date",
            SimpleDateFormat("dd.MM.yyyy").format(Calendar.getInstance().getTime()).toString()
        )
    }

    /**
     * Keeps the description so that a recreated dialog shows the same text.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("description", description)
    }


}
