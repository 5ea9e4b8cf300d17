/*
 * After each edit of the address search box, switches the fragment between its clear and mic
 * buttons. For text of three or more characters, it passes the text and the map's focus-region
 * polygon to the model's searchAddresses through fragment.timer(500).
 */
package ru.torletor.lentochka.presentation.useraddresslist

import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.yandex.mapkit.map.VisibleRegionUtils
import com.yandex.mapkit.mapview.MapView
import ru.torletor.R

class SearchTextWatcher(private val fragment: AddressFragment) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

    }

    override fun afterTextChanged(editable: Editable) {
        val editText =  fragment.requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.editSearchAddress)
        val text = editText.text.toString()
        if(text.isNotEmpty()) {
            fragment.showClearButton()
        } else {
            fragment.showMicButton()
        }
        // Button switching happens before this cutoff, so even one- or two-character text shows
        // the clear button; two characters stop here, while three go on to search.
        if (text.length < 3) return

        val mapView = fragment.requireView().findViewById<MapView>(R.id.mapViewAddress)
        val polygon = VisibleRegionUtils.toPolygon(mapView.focusRegion)
        fragment.timer(500) { fragment.model.searchAddresses(text, polygon) }
    }
}
