/*
 * An edit text that shows a clear icon at its right end while it is enabled and not empty, and
 * clears itself when a touch is released over that icon. A text watcher shows or hides the icon
 * after each change, and onTouchEvent tests where the touch ended before passing the event on.
 */
package ru.torletor.lentochka.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import ru.torletor.lentochka.R

class ClearableEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    /**
     * The !! throws during construction if the drawable can't be loaded.
     */
    private val clearIcon = ContextCompat.getDrawable(context, R.drawable.ic_clear_edit_text)!!

    fun setClearVisible(isVisible: Boolean) {
        val dRight: Drawable? = if (isVisible) clearIcon else null

        setCompoundDrawablesWithIntrinsicBounds(null, null, dRight, null)
    }

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                if (editable.toString().isNotEmpty() && isEnabled) {

                    // Index 2 is the right-hand compound drawable. Comparing by reference means
                    // the icon is set only when it isn't already shown.
                    if (this@ClearableEditText.compoundDrawables[2] != clearIcon && isEnabled) {
                        setClearVisible(true)
                    }
                }
                else {
                    setClearVisible(false)
                }
            }
        })
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (isEnabled && this.editableText.toString().isNotEmpty() && event?.action == MotionEvent.ACTION_UP) {
            val x = event.x.toInt()
            val y = event.y.toInt()

            // The hit area is the icon's intrinsic width, measured in from the right edge, across
            // the full height.
            if (this.width - clearIcon.intrinsicWidth <= x && this.width >= x &&
                0 <= y && this.height >= y) {
                // Emptying the text triggers the watcher, which hides the icon.
                this.setText("")
            }
        }

        return super.onTouchEvent(event)
    }
}
