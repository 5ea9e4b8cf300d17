/*
 * Holds one delivery address as flat string fields and converts it between a map geocoder result,
 * the backend UserAddress and two display strings. Both constructors fill the fields and then call
 * refreshFriendlyAddresses, so the display strings match the fields after construction. Anyone who
 * edits a field later must call refreshFriendlyAddresses again. userAddressFormat goes the other
 * way and builds a fresh UserAddress on each read.
 */
package ru.torletor.lentochka.api.requests

import android.text.TextUtils

import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.search.Address
import com.yandex.mapkit.search.Address.Component.Kind

import ru.torletor.tools.backend.pojo.UserAddress

class FullAddress {

    /**
     * Returns the name of the first component whose kinds include the given kind, or "" when none
     * match, so callers never see null.
     */
    private fun component(address: Address, kind: Address.Component.Kind): String {
        val results = address.components.firstOrNull { it -> it.kinds.contains(kind) }
        return results?.name ?: ""
    }

    /**
     * Property initializers further down run before either constructor body, so these assignments
     * are not overwritten by the "" defaults. Fields the geocoder has no kind for here, such as
     * id, flatNumber and information, keep "".
     */
    constructor(address: com.yandex.mapkit.search.Address, coordinates: Point) : super() {
        // Falls back to the province when there is no locality, e.g. a village address with only a
        // region gives town = province name.
        town = if (component(address, Kind.LOCALITY).isNotEmpty()) component(address, Kind.LOCALITY) else component(
            address,
            Kind.PROVINCE
        )
        discrict = component(address, Kind.DISTRICT)

        // area is set only by this constructor; parse does not read it and userAddressFormat does
        // not write it.
        area = component(address, Kind.AREA)

        street = component(address, Kind.STREET)
        houseNumber = component(address, Kind.HOUSE)

        entranceNumber = component(address, Kind.ENTRANCE)

        this.latitude = coordinates.latitude
        this.longitude = coordinates.longitude

        refreshFriendlyAddresses()

    }

    /**
     * Every nullable backend string is mapped to "", so the isNotEmpty checks in
     * refreshFriendlyAddresses never meet null.
     */
    private fun parse(apiAddress: UserAddress) {
        this.id = apiAddress.Id ?: ""
        this.town = apiAddress.townTitle ?: ""
        this.discrict = apiAddress.district ?: ""
        this.street = apiAddress.streetTitle ?: ""
        this.houseNumber = apiAddress.HouseNumber ?: ""
        this.houseBuilding = apiAddress.houseBuilding ?: ""
        this.houseFrame = apiAddress.houseFrame ?: ""
        this.isVacationHome = apiAddress.IsVacationHome

        this.entranceNumber = apiAddress.EntranceNumber ?: ""
        this.flatFloor = apiAddress.FlatFloor ?: ""
        this.flatNumber = apiAddress.FlatNumber ?: ""
        this.information = apiAddress.Information ?: ""

        this.latitude = apiAddress.latitude
        this.longitude = apiAddress.longitude

        refreshFriendlyAddresses()
    }

    constructor(apiAddress: UserAddress) {
        this.parse(apiAddress)
    }

    /**
     * Builds the short address from town down to building, then extends the same builder with the
     * flat and free text for the long form. Example: town "Moscow", street "Tverskaya", house "7",
     * flat "12" gives short "Moscow, Tverskaya, д. 7" and long "Moscow, Tverskaya, д. 7, кв. 12".
     */
    fun refreshFriendlyAddresses() {
        val sb = StringBuilder()

        if (this.town.isNotEmpty())
            sb.append(this.town)
        if (this.discrict.isNotEmpty()) {
            sb.append(", ")
            sb.append(this.discrict)
        }

        if (this.street.isNotEmpty()) {
            sb.append(", ").append(this.street)
        }
        if (this.houseNumber.isNotEmpty())
            sb.append(", д. ").append(this.houseNumber)
        if (this.houseFrame.isNotEmpty())
            sb.append(", корп. ").append(this.houseFrame)
        if (this.houseBuilding.isNotEmpty())
            sb.append(", стр. ").append(this.houseBuilding)

        // Taken before the flat and information parts are appended, so the long form always starts
        // with the short one.
        this.shortFriendlyAddress = sb.toString()

        if (this.flatNumber.isNotEmpty())
            sb.append(", кв. ").append(this.flatNumber)
        if (!TextUtils.isEmpty(this.information))
            sb.append(", ").append(information)

        this.longFriendlyAddress = sb.toString()
    }

    var isVacationHome = false
    var shortFriendlyAddress = ""
    var longFriendlyAddress = ""

    var id = ""
    var town = ""
    var discrict = ""
    var area = ""
    var street = ""
    var houseNumber = ""
    var houseBuilding = ""
    var houseFrame = ""

    var entranceNumber = ""
    var flatFloor = ""
    var flatNumber = ""
    var information = ""

    var latitude: Double = 0.0
    var longitude: Double = 0.0

    /**
     * Coordinates are written as strings with Double.toString, e.g. 55.75 becomes "55.75"; parse
     * reads latitude and longitude, not these fields.
     */
    val userAddressFormat: UserAddress get() {
        return UserAddress().apply {
            this.Id = this@FullAddress.id
            this.district = this@FullAddress.discrict
            this.townTitle = this@FullAddress.town
            this.streetTitle = this@FullAddress.street
            this.HouseNumber = this@FullAddress.houseNumber
            this.houseBuilding = this@FullAddress.houseBuilding
            this.houseFrame = this@FullAddress.houseFrame
            this.IsVacationHome = this@FullAddress.isVacationHome

            this.EntranceNumber = this@FullAddress.entranceNumber
            this.FlatFloor = this@FullAddress.flatFloor
            this.FlatNumber = this@FullAddress.flatNumber

            this.Information = this@FullAddress.information

            this.yandexLatitude = this@FullAddress.latitude.toString()
            this.yandexLongitude = this@FullAddress.longitude.toString()
        }

    }
}
