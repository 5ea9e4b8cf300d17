/*
 * On click, clears the address search box, then starts voice recognition through the fragment, but
 * only if some activity resolves the speech-recognition intent.
 */
package ru.torletor.lentochka.presentation.useraddresslist

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.speech.RecognizerIntent
import android.view.View
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import ru.torletor.R

internal class MicButtonClickListener(
    private val context: Context,
    private val fragment: AddressFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.editSearchAddress).setText("")

        val pm: PackageManager = context.packageManager
        val activities: List<ResolveInfo> = pm.queryIntentActivities(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0)
        // With no recognizer installed, the click only leaves the search box cleared.
        if (activities.isNotEmpty()) {
            fragment.startVoiceRecognitionActivity()
        }
    }
}
