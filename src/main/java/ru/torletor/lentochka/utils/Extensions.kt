/*
 * Helpers that span one object over a whole Spannable and copy a string to the system clipboard.
 */
package ru.torletor.lentochka.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.Spannable

import ru.torletor.lentochka.UtkonosApplication

internal fun Spannable.span(what: Any) {
    // Covers 0 to length with SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted later at either edge does
    // not take the span.
    setSpan(what, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
}

internal fun String.copyTextToClipboard() {
    // Uses the application context, so no Activity is needed to reach the clipboard.
    val clipboard = (UtkonosApplication.getApp().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
    val clip = ClipData.newPlainText("", this)

    clipboard.setPrimaryClip(clip)
}
