/*
 * Wraps a TextInputLayout and a PhoneEditText whose mask follows focus. On gaining focus with no
 * stored number, the full mask is applied after a short delay and the cursor is placed. On losing
 * focus, the raw digits are saved into number, and an empty field gets a single "#" mask.
 * setNumber keeps the last ten characters of its input, stores them and shows them under the full
 * mask. Every edit clears the error.
 */
package ru.torletor.lentochka.view.material

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout

import com.google.android.material.textfield.TextInputLayout

import ru.torletor.lentochka.R
import ru.torletor.lentochka.view.phoneEditText.PhoneEditText

class MaterialPhoneEditText(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private lateinit var textInputLayout: TextInputLayout
    private lateinit var phoneEditText: PhoneEditText

    private var number = ""

    init {

        inflate(context, R.layout.view_material_phone_edit_text, this).apply {

            textInputLayout = findViewById(R.id.tilPhoneNumber)
            phoneEditText = findViewById(R.id.petPhoneNumber)

            // The font is loaded from assets twice, once for each view.
            textInputLayout.typeface = Typeface.createFromAsset(context.assets, "als_schlange_sans_bold.ttf")
            phoneEditText.typeface = Typeface.createFromAsset(context.assets, "als_schlange_sans_bold.ttf")

            val typedArray = context.obtainStyledAttributes(attrs, ru.torletor.R.styleable.MaterialPhoneEditText)
            phoneEditText.imeOptions = typedArray.getInt(
                0,
                EditorInfo.IME_ACTION_NEXT
            )
            typedArray.recycle()

            phoneEditText.onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    initPhoneFocus(hasFocus)
                }
            }

            phoneEditText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    textInputLayout.error = null
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }
            })
        }
    }

    // Shows the phone mask only while the field is focused or holds a number
    private fun initPhoneFocus(hasFocus: Boolean) {
        if (hasFocus) {
            if (number.isEmpty()) {
                // Handler() posts to the looper of the calling thread, which here is the thread
                // handling the focus change.
                val handler = Handler()
                val runnable = object : Runnable {
                    override fun run() {
                        phoneEditText.setMask("+7 (###) ###-##-##")
                        // The !! throws if the text is null. The cursor is placed one character
                        // before the end of the masked text.
                        phoneEditText.setSelection(phoneEditText.text!!.length - 1)
                    }
                }
                // The mask change is posted, not applied at once, and runs 40 ms later.
                handler.postDelayed(runnable, 40L)
            }
        } else {
            // number is refreshed only here and in setNumber, so the isEmpty check above sees the
            // value from the last focus loss or setNumber.
            number = phoneEditText.getRawText()
            if (number.isEmpty()) {
                val mask = "#"
                phoneEditText.setMask(mask)
            }
        }
    }

    val fullNumber: String get() {
        // For example, raw text "9001234567" gives "+79001234567".
        return "+7${phoneEditText.rawText}"
    }

    /**
     * Reads the field live, unlike the cached number property.
     */
    fun  getNumber(): String {
        return phoneEditText.rawText
    }

    fun setNumber(number: String?) {
        if (number == null) return
        val phoneRaw: String
        val length = number.length
        when {
            // "89001234567" (11 characters) becomes "9001234567". Input shorter than ten
            // characters leaves the field unchanged.
            length > 10 -> phoneRaw = number.substring(length - 10)
            length == 10 -> phoneRaw = number
            else -> return
        }

        this.number = phoneRaw
        // The mask is set before the text so the digits fill its placeholders.
        phoneEditText.setMask("+7 (###) ###-##-##")
        phoneEditText.setText(phoneRaw)
    }

    fun getText():String{
        // Returns the displayed text, mask characters included, unlike getNumber.
        return phoneEditText.text.toString()
    }

    /**
     * Assigning null clears the error shown by the layout.
     */
    var error: String? get() = textInputLayout.error?.toString()
        set(error) {
        textInputLayout.setError(error)
    }
}
