/*
 * Tests two rules without going through a screen: the yes/no answer that UserAddressCheckRequest
 * gives for coordinates, and FullAddress's strings and request fields built from geocoder
 * components. The check answers asynchronously, so canDeliver polls while idling the main looper.
 * The composition test builds Address objects by hand, with exactly one kind per component.
 */
package ru.torletor.lentochka.presentation.useraddresslist

import android.os.Looper
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.search.Address
import com.yandex.mapkit.search.Address.Component.Kind
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.torletor.lentochka.api.requests.FullAddress
import ru.torletor.lentochka.api.requests.UserAddressCheckRequest
import ru.torletor.start.AppDriver

/** The rules the first address rests on: the delivery check of a point and an address made from the geocoder's parts. */
@RunWith(RobolectricTestRunner::class)
class AddressRulesTest {

    /**
     * Returns the Boolean on success, the error string on failure, or null if neither arrived
     * within 100 rounds of 20 ms (about 2 s).
     */
    private fun canDeliver(latitude: Double, longitude: Double): Any? {
        var answer: Any? = null
        UserAddressCheckRequest(object : UserAddressCheckRequest.UserAddressCheckListener {
            override fun onUserAddressCheckComplete(canDelivery: Boolean) { answer = canDelivery }
            override fun onUserAddressCheckError(error: String) { answer = error }
        }).check(latitude, longitude)
        // Each round sleeps so the request can progress off the main thread, then idles the main
        // looper so a callback posted there can run.
        repeat(100) { if (answer == null) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }
        return answer
    }

    @Test
    fun deliveryIsPossibleOnlyInsideADeliveryArea() {
        // The app is launched first, so the request runs inside a started application.
        AppDriver().launch()
        assertEquals(true, canDeliver(55.7576, 37.6112)) // in the centre area
        assertEquals(true, canDeliver(55.86, 37.60)) // in the northern area
        assertEquals(false, canDeliver(55.79, 37.535)) // between the two
        assertEquals(false, canDeliver(55.895, 37.74)) // in the northern area's bounds, beyond its slanted edge
    }

    private fun address(vararg parts: Pair<String, Kind>) =
        Address(parts.map { (name, kind) -> Address.Component(name, listOf(kind)) })

    @Test
    fun fullAddressIsComposedFromTheGeocodersParts() {
        val full = FullAddress(address("Россия" to Kind.COUNTRY, "Московская область" to Kind.PROVINCE,
            "Лесной" to Kind.DISTRICT, "Садовая улица" to Kind.STREET, "5" to Kind.HOUSE, "2" to Kind.ENTRANCE),
            Point(55.9, 37.4))
        // The short form drops the country and the entrance, and prefixes the house with "д.".
        assertEquals("Московская область, Лесной, Садовая улица, д. 5", full.shortFriendlyAddress)
        full.houseFrame = "1"
        full.flatNumber = "12"
        // This call rebuilds the strings after the fields change; the long form then adds "корп."
        // and "кв.".
        full.refreshFriendlyAddresses()
        assertEquals("Московская область, Лесной, Садовая улица, д. 5, корп. 1, кв. 12", full.longFriendlyAddress)
        with(full.userAddressFormat) {
            // townTitle takes the province because no locality is given, the district fills
            // neither field, and the point's coordinates come back as decimal strings.
            assertEquals(listOf("Московская область", "Садовая улица", "5", "1", "2", "12", "55.9", "37.4"),
                listOf(townTitle, streetTitle, HouseNumber, houseFrame, EntranceNumber, FlatNumber, yandexLatitude, yandexLongitude))
        }
        val inTown = FullAddress(address("Московская область" to Kind.PROVINCE, "Химки" to Kind.LOCALITY,
            "Мира" to Kind.STREET), Point(55.89, 37.44))
        // With a locality present, the short form starts from it and leaves out the province; with
        // no house, no "д." part appears.
        assertEquals("Химки, Мира", inTown.shortFriendlyAddress)
    }
}
