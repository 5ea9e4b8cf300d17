/*
 * View helpers that show the soft keyboard and block repeated clicks.
 */
package ru.torletor.lentochka.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

internal fun View.showKeyboard() {
    postDelayed({
        with(context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager) {
            // toggleSoftInput hides the keyboard if it is already showing, so this shows it only
            // when it is hidden.
            toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        }
    }, 100)
}

/**
 * Disables the view before running onClick and enables it again 3 s later, so taps within that
 * window are ignored. crossinline lets the inlined lambda be captured inside the listener.
 */
inline fun View.setOneShotClickListener(crossinline onClick: (View) -> Unit) = setOnClickListener { v ->
    isEnabled = false
    postDelayed({
        isEnabled = true
    }, 3000L)
    onClick(v)
}
