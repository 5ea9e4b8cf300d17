/*
 * Drives a fresh launch through the first-address screen with AppDriver, then checks the backend's
 * recorded calls, the saved preferences and the user's address list. Most tests use startAndPick:
 * it types a street into the search field and taps a suggestion. The confirm button's enabled
 * state and text then show whether the picked point passed the delivery check. The calls list is
 * cleared just before the action under test, so the assertions see only the requests that action
 * made.
 */
package ru.torletor.lentochka.presentation.useraddresslist

import android.widget.Button
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.yandex.mapkit.mapview.MapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.torletor.R
import ru.torletor.for_customers.online_store.tab_surfing.TabSurfingActivity
import ru.torletor.lentochka.TestUtkonosApplication
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.start.AppDriver
import ru.torletor.tools.ToolsModule

/** The first delivery address, as a new user meets it at the app's start, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AddressFragmentTest {

    /**
     * JUnit makes a new test-class instance for each test, so every test gets its own driver and
     * activity stack.
     */
    private val driver = AppDriver()
    /**
     * This is a getter rather than a stored copy, so it reads the application's backend list each
     * time it is used.
     */
    private val calls get() = TestUtkonosApplication.backend.calls
    private val confirm get() = driver.find("btnAddressConfirm") as Button

    /**
     * The launch must come first, because each step looks its view up on the current screen.
     */
    private fun startAndPick(query: String, suggestion: String) {
        driver.launch()
        driver.step("type:editSearchAddress=$query")
        driver.step("tap:$suggestion")
    }

    @Test
    fun addressPickedInAnAreaIsSavedAndTheFlowGoesOnToTheTabScreen() {
        startAndPick("Тверская", "Москва, Тверская улица, д. 7")
        assertTrue(confirm.isEnabled)
        // The list is cleared after the pick, so the expected order below starts with the add
        // request rather than the pick's own search and check calls.
        calls.clear()
        driver.tap(confirm)
        // With follow = false, settle leaves the started activity unopened, so the shadow still
        // holds its intent for the last assertion.
        driver.settle(follow = false)
        // take(3) pins only the first three calls and their order; calls after them are not
        // checked.
        assertEquals(listOf("rest UserAddressAdd", "rest userAddressSelectedSet", "rest UserAddressSearch"), calls.take(3))
        assertTrue(ToolsModule.providePreferencesApi().isPassedAddressSelection(driver.app))
        val saved = UtkonosApplication.getApp().MainUserAddressList.UserAddressList.single()
        assertEquals("Москва, ул. Тверская улица, д. 7", saved.address)
        assertTrue(saved.isTargetAddress)
        assertEquals(TabSurfingActivity::class.java.name, shadowOf(driver.app).nextStartedActivity.component!!.className)
    }

    @Test
    fun addressWithoutHouseNumberShowsTheFieldErrorAndNothingIsSent() {
        // The selection is marked as passed before launch, so this test reaches the address screen
        // through the "Select delivery address" click.
        ToolsModule.providePreferencesApi().setPassedAddressSelection(driver.app, true)
        driver.launch()
        driver.step("click:Select delivery address")
        driver.step("type:editSearchAddress=Тверская")
        driver.step("tap:Москва, Тверская улица, д. 7")
        // Typing an empty string clears the house number that the suggestion filled in.
        driver.step("type:etBottomSheetHouseNumber=")
        calls.clear()
        driver.step("tap:btnAddressConfirm")   // the collapsed sheet opens on its missing fields
        // No call whose name holds UserAddress may follow this second tap.
        driver.step("tap:btnAddressConfirm")
        assertFalse(calls.any { "UserAddress" in it })
        // The error is read from the single TextInputLayout found at or below the view with that
        // id.
        val house = driver.views(driver.find("etBottomSheetHouseNumber")!!).filterIsInstance<TextInputLayout>().single()
        assertEquals(driver.app.getString(R.string.fragment_address_error_house), house.error.toString())
    }

    @Test
    fun addressOutsideEveryAreaCannotBeConfirmed() {
        startAndPick("Ленинградский", "Москва, Ленинградский проспект, д. 39")
        // Picking the suggestion alone already sent the delivery check.
        assertTrue("rest UserAddressCheck" in calls)
        assertFalse(confirm.isEnabled)
        assertTrue(confirm.isShown)
        // The button stays visible but disabled, and its text becomes the wrong-area status.
        assertEquals(driver.app.getString(R.string.fragment_address_delivery_status_wrong), confirm.text.toString())
        calls.clear()
        // A tap on the disabled button must send nothing at all.
        driver.tap(confirm)
        driver.settle(follow = false)
        assertTrue(calls.isEmpty())
    }

    @Test
    fun tapOnTheMapSetsAMarkerThereAndShowsTheAddressUnderIt() {
        driver.launch()
        val map = driver.find("mapViewAddress") as MapView
        // The step taps the view's centre, and its position is compared with the camera target
        // read before the tap; 1e-4 degrees allows for the screen-to-map conversion.
        val tapped = map.map.cameraPosition.target
        driver.step("tap:mapViewAddress")
        val marker = map.map.mapObjects.placemarks.single().geometry
        assertEquals(tapped.latitude, marker.latitude, 1e-4)
        assertEquals(tapped.longitude, marker.longitude, 1e-4)
        val shown = driver.find("tvBottomSheetAddress") as TextView
        assertTrue(shown.isShown)
        // The reverse-geocoded text matches the form the search suggestion produced.
        assertEquals("Москва, ул. Тверская улица, д. 7", shown.text.toString())
    }
}
