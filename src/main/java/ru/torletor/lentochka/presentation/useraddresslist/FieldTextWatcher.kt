/*
 * Reacts to each text edit by re-geocoding the model's full address. When the fragment's
 * needGeocode flag is set and that address exists, it disables the confirm button and copies the
 * house number, frame and building fields into the address. It then refreshes the address's
 * friendly forms and hands the short friendly address, plus the map's focus-region polygon, to the
 * model's getAddressByQuery through fragment.timer(500).
 */
package ru.torletor.lentochka.presentation.useraddresslist

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import com.yandex.mapkit.map.VisibleRegionUtils
import com.yandex.mapkit.mapview.MapView
import ru.torletor.R
import ru.torletor.lentochka.view.material.MaterialEditText

class FieldTextWatcher(private val fragment: AddressFragment) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

    }

    override fun afterTextChanged(editable: Editable) {
        if (fragment.needGeocode) {
            val full = fragment.model.getFullAddress()
            if (full == null) return

            fragment.requireView().findViewById<Button>(R.id.btnAddressConfirm)?.isEnabled = false

            full.houseNumber = fragment.requireView().findViewById<MaterialEditText>(R.id.etBottomSheetHouseNumber).text
            full.houseFrame = fragment.requireView().findViewById<MaterialEditText>(R.id.etBottomSheetHouseFrame).text
            full.houseBuilding = fragment.requireView().findViewById<MaterialEditText>(R.id.etBottomSheetHouseBuilding).text
            // Runs after all three assignments so that shortFriendlyAddress reflects the new house
            // parts.
            full.refreshFriendlyAddresses()
            val mapView = fragment.requireView().findViewById<MapView>(R.id.mapViewAddress)
            val polygon = VisibleRegionUtils.toPolygon(mapView.focusRegion)
            fragment.timer(500) { fragment.model.getAddressByQuery(full.shortFriendlyAddress, polygon) }
        }
    }
}
