/*
 * Wraps a Spinner together with a title label and a progress view, all inflated from one layout.
 * Construction reads the hint and title from styled attributes and attaches a plain adapter.
 * createAdapterForGenders then replaces that adapter with one whose first entry is a disabled
 * placeholder, and installs a listener that hides the title on the placeholder and reports every
 * other position to the callback. setSelectedItem and the listener share isRealSelect, so a
 * selection changed from code skips the callback once.
 */
package ru.torletor.lentochka.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat

import ru.torletor.lentochka.R

import timber.log.Timber

class UtkonosDropdownMenu
constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var mMainLayout: View? = null
    private var mDropdownSpinner: Spinner? = null
    private var mSpinnerTitle: UtkonosTextView? = null
    private val arrayAdapter: ArrayAdapter<String>
    private var hint: String? = ""

    // Cleared before a programmatic selection so that it does not trigger the listener
    private var isRealSelect = true

    val spinner: Spinner?
        get() = mDropdownSpinner

    private var progress: View? = null

    init {
        // Assigned here, before init(attrs) runs, because init sets the drop-down layout on this
        // adapter and attaches it to the spinner.
        arrayAdapter = ArrayAdapter(context, R.layout.item_dropdown_selected)
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // The attributes are read by index in styleable order: 0 is the hint and 1 is the title.
        // The array is recycled at the end of init.
        val typedArray = context.obtainStyledAttributes(attrs, ru.torletor.R.styleable.UtkonosDropdownMenu)
        @LayoutRes val layoutResId = R.layout.view_utkonos_dropdown
        // With this view as the root, inflate attaches the layout to this FrameLayout and returns
        // the root, so mMainLayout is this view itself.
        mMainLayout = inflate(context, layoutResId, this)
        mDropdownSpinner = mMainLayout?.findViewById(R.id.dropDown)
        mSpinnerTitle = mMainLayout?.findViewById(R.id.spinnerTitle)

        arrayAdapter.setDropDownViewResource(R.layout.item_dropdown)

        progress = mMainLayout?.findViewById(R.id.progress)

        val hint = typedArray.getString(0)
        val title = typedArray.getString(1)

        setHint(hint)
        setTitle(title)
        mDropdownSpinner?.adapter = arrayAdapter

        typedArray.recycle()
    }

    fun setHint(hint: String?) {
        // A null hint is stored as an empty string.
        this.hint = hint ?: ""
    }

    private fun setTitle(title: String?) {
        mSpinnerTitle?.text = title
    }

    fun setData(strings: List<String>) {
        // Appends to the entries already there, so calling it twice lists them twice. The entries
        // are shown only while arrayAdapter is still the spinner's adapter.
        arrayAdapter.addAll(strings)
    }

    fun createAdapterForGenders(strings: List<String>, spinnerItemSelectListener: SpinnerItemSelectListener? = null) {
        arrayAdapter.addAll(strings)

        // This second adapter wraps the same list and replaces arrayAdapter on the spinner further
        // down.
        val spinnerArrayAdapter = object : ArrayAdapter<String>(context, R.layout.item_dropdown_selected, strings) {

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                var view = super.getDropDownView(position, convertView, parent)
                // Row 0 is tinted grey. Every other row is built with a null convertView, so a
                // recycled view that still carries the grey colour is never reused for a real
                // entry.
                if (position == 0) {
                    (view as TextView).setTextColor(ContextCompat.getColor(context, R.color.styleLightGrayBlue))
                } else {
                    view = super.getDropDownView(position, null, parent)
                }

                return view
            }

            // The first item is a placeholder and cannot be chosen
            override fun isEnabled(position: Int): Boolean {
                return position != 0
            }
        }

        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_dropdown)

        mDropdownSpinner?.adapter = spinnerArrayAdapter
        mDropdownSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                // When the flag is false, the callback is skipped and the flag is reset below, so
                // exactly one programmatic change goes unreported.
                if (isRealSelect) {
                    if (pos == 0) {
                        mSpinnerTitle?.visibility = View.INVISIBLE

                        // A row view that is not a TextView is logged instead of crashing the
                        // listener.
                        try {
                            (view as TextView).setTextColor(ContextCompat.getColor(context, R.color.styleLightGrayBlue))
                        } catch (e: ClassCastException) {
                            Timber.e(e)
                        }
                    } else {
                        mSpinnerTitle?.visibility = View.VISIBLE

                        // Positions include the placeholder: the first real entry arrives as 1.
                        spinnerItemSelectListener?.spinnerItemSelected(pos)
                    }
                }
                isRealSelect = true
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }

        }
    }

    fun showProgress() {
        progress?.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progress?.visibility = View.GONE
    }

    fun onProgress(): Boolean {
        return progress?.visibility == View.VISIBLE
    }

    fun setSelectedItem(position: Int) {
        // The flag is cleared only when the position actually changes. A Spinner does not fire
        // onItemSelected for the position it already has, so a flag left false would swallow the
        // user's next selection.
        if (mDropdownSpinner?.selectedItemPosition != position) {
            isRealSelect = false
        }
        mDropdownSpinner?.setSelection(position)
    }

    // Null only if the layout had no spinner view.
    fun getSelectedItem(): Int? = mDropdownSpinner?.selectedItemPosition

    interface SpinnerItemSelectListener {
        /**
         * The empty default body lets implementers rely on it without overriding it.
         */
        fun spinnerItemSelected(position: Int) {}
    }
}
