/*
 * Wraps a TextInputLayout and its EditText inflated from one layout. Construction sets the font,
 * hint, text size, IME action and maximum length from styled attributes. A text watcher clears the
 * error and puts back the hint read at construction on every edit, so an error shown through
 * setError lasts only until the text next changes. The remaining methods forward to the inner
 * EditText or TextInputLayout.
 */
package ru.torletor.lentochka.view.material

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.TransformationMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout

import androidx.core.content.res.ResourcesCompat

import com.google.android.material.textfield.TextInputLayout

import ru.torletor.lentochka.R

class MaterialEditText(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private lateinit var textInputLayout: TextInputLayout
    private lateinit var editText: EditText

    private var hint: String? = ""

    init {
        // The apply receiver is the root returned by inflate, which is this view, so the
        // findViewById calls search the inflated layout.
        inflate(context, R.layout.view_material_edit_text, this).apply {

            textInputLayout = findViewById(R.id.tilText)
            editText = findViewById(R.id.petText)

            textInputLayout.typeface = ResourcesCompat.getFont(context, R.font.ttfirs_neue_medium)
            editText.typeface = ResourcesCompat.getFont(context, R.font.ttfirs_neue_medium)

            val typedArray = context.obtainStyledAttributes(attrs, ru.torletor.R.styleable.MaterialEditText)

            hint = typedArray.getString(1)
            textInputLayout.hint = hint

            // The default is 16 times scaledDensity, in pixels; for example, a scaledDensity of 2
            // gives 32 px. getDimension also returns pixels, hence COMPLEX_UNIT_PX below.
            val textSize = typedArray.getDimension(
                0,
                DEFAULT_TEXT_SIZE * resources.displayMetrics.scaledDensity
            )
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

            // Attribute index 3 supplies the IME action. When the attribute is missing, the
            // default is IME_ACTION_NEXT.
            editText.imeOptions = typedArray.getInt(
                3,
                EditorInfo.IME_ACTION_NEXT
            )

            // Attribute index 2 sets the maximum length, 64 by default. The array replaces any
            // filters set in the layout.
            editText.filters = arrayOf(InputFilter.LengthFilter(typedArray.getInt(2, 64)))

            typedArray.recycle()

            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    textInputLayout.error = null
                    // Restores the hint read from the attributes, not one passed to setHint.
                    textInputLayout.hint = hint ?: ""
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }
    }

    fun setText(text:String?){
        // Setting the text runs the watcher above, which also clears any shown error.
        editText.setText(text)
    }

    val text: String get() {
        return editText.text.toString()
    }

    fun setError(error:String){
        textInputLayout.setError(error)
    }

    fun setTransformationMethod(transformationMethod: TransformationMethod){
        editText.setTransformationMethod(transformationMethod)
    }

    fun setHint(hint:String){
        // This changes only the label; the stored hint field is left as is.
        textInputLayout.hint = hint
    }

    fun addTextChangedListener(watcher: TextWatcher){
        editText.addTextChangedListener(watcher)
    }

    fun setInputType(inputType: Int){
        editText.setInputType(inputType)
    }

    fun enableMultiline(){
        // Replaces whatever input type was set before with multi-line text.
        editText.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE)
        editText.setSingleLine(false);
    }

    /**
     * Only the two inner views are toggled. The FrameLayout's own enabled flag is not changed.
     */
    override fun setEnabled(enabled: Boolean) {
        editText.isEnabled = enabled
        textInputLayout.isEnabled = enabled
    }


    companion object {
        private const val DEFAULT_TEXT_SIZE = 16f
    }
}
