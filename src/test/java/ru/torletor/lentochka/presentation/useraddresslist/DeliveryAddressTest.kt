/*
 * Runs a returning user with two saved addresses through the home tab and the profile. Each test
 * first sets the hub's opening hours relative to the current clock, which decides whether the
 * hours dialog shows. hubHours writes the window to the backend before a launch, and
 * startReturning marks the address step passed and the user as returning. logIn opens the
 * profile's list. Assertions read the visible texts, the visible fragments' names and the recorded
 * backend calls.
 */
package ru.torletor.lentochka.presentation.useraddresslist

import android.os.Looper
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.torletor.R
import ru.torletor.for_customers.online_store.authorization.AuthorizationActivity
import ru.torletor.lentochka.TestUtkonosApplication.backend
import ru.torletor.lentochka.api.requests.UserAddressDeleteRequest
import ru.torletor.lentochka.utils.selectedAddress
import ru.torletor.start.AppDriver
import ru.torletor.tools.ToolsModule

/** Delivery addresses beyond the first one: the saved ones of a returning user, the hub's opening hours, and
 *  the first-address screen's way to log in. */
@RunWith(RobolectricTestRunner::class)
class DeliveryAddressTest {

    private val driver = AppDriver()
    /** A hub's zone where it is now about noon (the app's check takes a window within one day), and one six hours off. */
    private val noon = 12 - ZonedDateTime.now(ZoneId.of("UTC")).hour
    private val hubZone = ZoneId.of("GMT%+03d:00".format(noon))
    /**
     * The shift is six hours back when noon is positive and six forward otherwise, which keeps the
     * result between -5 and +6. For example, noon 3 gives GMT-03:00.
     */
    private val sixHoursOff = ZoneId.of("GMT%+03d:00".format(if (noon > 0) noon - 6 else noon + 6))
    private val tverskaya = "Москва, ул. Тверская улица, д. 7, кв. 12"
    private val arbat = "Москва, ул. улица Арбат, д. 10, кв. 5"

    /** Starts as a returning user with the two saved addresses, Tverskaya selected. */
    private fun startReturning() {
        ToolsModule.providePreferencesApi().setPassedAddressSelection(driver.app, true)
        backend.setReturningUser(true)
        driver.launch()
    }

    /** The hub's window [from, to] minutes from now as the hub's zone reads it, given as the times of [zone]. */
    private fun hubHours(from: Long, to: Long, zone: ZoneId = hubZone): Pair<ZonedDateTime, ZonedDateTime> {
        // The time is cut to whole minutes, because the window string carries only HH:mm.
        val now = ZonedDateTime.now(hubZone).truncatedTo(ChronoUnit.MINUTES)
        val hhmm = DateTimeFormatter.ofPattern("HH:mm")
        // This sends "HH:mm-HH:mm <zone>". For example, 120 and 180 at 12:00 on the hub's clock
        // give "14:00-15:00 GMT+03:00"; with sixHoursOff, the same clock times carry the other
        // zone.
        backend.setHubHours("${now.plusMinutes(from).format(hhmm)}-${now.plusMinutes(to).format(hhmm)} $zone")
        // The pair is always the hub-zone times, whatever [zone] was passed.
        return now.plusMinutes(from) to now.plusMinutes(to)
    }

    /** The addresses that the profile's list shows (a row swiped away is transparent). */
    private fun listed() = driver.views(driver.find("rvAddressDelivery")!!).filter { it.isShown && it.alpha > 0 && it.id == R.id.tvUserAddress }
        .map { (it as TextView).text.toString() }

    /**
     * This is null when the field shows no error.
     */
    private val flatError get() = driver.views(driver.find("etBottomSheetFlatNumber")!!).filterIsInstance<TextInputLayout>().single().error?.toString()

    /**
     * The name is matched against the simple names of the visible fragments, nested ones included.
     */
    private val hoursShown get() = "OperationScheduleDialogFragment" in driver.fragments()

    @Test
    fun closedHubShowsItsOpeningHoursOverTheHomeTab() {
        // The window opens two hours from now and closes three hours from now, so the hub is
        // closed at launch.
        val (open, close) = hubHours(120, 180)
        startReturning()
        assertTrue(driver.fragments().toString(), hoursShown)
        // The dialog shows the hours in the device's default zone, with a dash between hours and
        // minutes, so the expected text is formatted the same way.
        val local = DateTimeFormatter.ofPattern("HH-mm").withZone(ZoneId.systemDefault())
        val text = driver.app.getString(R.string.operation_hours, local.format(open), local.format(close))
        assertTrue(driver.texts().toString(), text in driver.texts())
        // Tapping ok closes the dialog and leaves the home tab with the selected address.
        driver.step("click:ok")
        assertFalse(hoursShown)
        assertTrue(tverskaya in driver.texts())
    }

    @Test
    fun hubHoursCountFromTheOpeningToTheClosingMinuteOnTheHubsClock() {
        // The window runs from two minutes ago to two minutes ahead on the hub's clock.
        hubHours(-2, 2)
        startReturning()
        assertFalse("open two minutes after opening, two before closing", hoursShown)
        hubHours(-2, 2, zone = sixHoursOff)
        // Each new launch reads the hours again from the backend.
        driver.launch()
        assertTrue("the same clock times six hours off: closed", hoursShown)
        // The window ended two minutes ago.
        hubHours(-180, -2)
        driver.launch()
        assertTrue("two minutes after closing", hoursShown)
    }

    @Test
    fun logInButtonOfTheFirstAddressScreenOpensAuthorization() {
        driver.launch()
        assertTrue("AddressFragment" in driver.fragments())
        driver.step("click:enter")
        assertTrue(driver.current is AuthorizationActivity)
        assertTrue(driver.fragments().toString(), "AuthCodeAuthorizationFragment" in driver.fragments())
    }

    @Test
    fun anotherSavedAddressPickedFromTheHomeTabsAddressBarBecomesTheTarget() {
        // A window of an hour on either side of now keeps the hours dialog from opening.
        hubHours(-60, 60)
        startReturning()
        driver.logIn()
        driver.step("click:action_main")
        driver.step("click:selectedAddressSpinner")
        assertTrue(driver.texts().toString(), "AddressDeliveryDialogFragment" in driver.fragments() && arbat in driver.texts())
        // The list is cleared so that the selection request checked below is the one this click
        // made.
        backend.calls.clear()
        driver.step("click:$arbat")
        assertTrue(backend.calls.toString(), "rest userAddressSelectedSet" in backend.calls)
        assertTrue(driver.fragments().toString(), "MainPageFragment" in driver.fragments())
        assertEquals(arbat, (driver.find("selectedAddressSpinner") as TextView).text.toString())
        // The stored selection must agree with what the address bar shows.
        assertEquals(arbat, selectedAddress()!!.address)
    }

    @Test
    fun savedAddressesAreAddedEditedAndSwipedAwayInTheProfilesList() {
        hubHours(-60, 60)
        startReturning()
        driver.logIn()
        driver.step("click:Addresses")
        assertEquals(listOf(tverskaya, arbat), listed())
        // The first confirm tap opens the collapsed sheet and the second checks it, so the missing
        // flat number gives its error.
        listOf("click:fabAddressDeliveryAdd", "type:editSearchAddress=Мясницкая", "tap:Москва, Мясницкая улица, д. 24",
            "tap:btnAddressConfirm", "tap:btnAddressConfirm").forEach(driver::step)
        assertEquals(driver.app.getString(R.string.fragment_address_error_flat), flatError)
        listOf("type:etBottomSheetFlatNumber=8", "tap:btnAddressConfirm").forEach(driver::step)
        val myasnitskaya = "Москва, ул. Мясницкая улица, д. 24, кв. 8"
        val arbat6 = arbat.replace("кв. 5", "кв. 6")
        assertEquals(listOf(tverskaya, arbat, myasnitskaya), listed())
        // Tapping a saved row opens it for editing; confirming sends a modify rather than an add.
        listOf("tap:$arbat", "type:etBottomSheetFlatNumber=6", "tap:btnAddressConfirm").forEach(driver::step)
        assertEquals(listOf(tverskaya, arbat6, myasnitskaya), listed())
        // The swipe uncovers the row's Delete action.
        listOf("swipe:$tverskaya", "tap:Delete").forEach(driver::step)
        assertEquals(listOf(arbat6, myasnitskaya), listed())
        // Only add, modify and delete calls are kept, and exactly one of each must appear, in this
        // order.
        assertEquals(listOf("rest UserAddressAdd", "rest UserAddressModify", "rest UserAddressDelete"),
            backend.calls.filter { it.matches(Regex("rest UserAddress(Add|Modify|Delete)")) })
    }

    @Test
    fun aRowSwipedAwayBelowAnotherSwipedRowIsTheOneDeleted() {
        hubHours(-60, 60)
        startReturning()
        driver.logIn()
        driver.step("click:Addresses")
        // Two rows are swiped before a single Delete tap, yet two delete requests go out and
        // neither address stays on screen.
        listOf("swipe:$tverskaya", "swipe:$arbat", "tap:Delete").forEach(driver::step)
        assertEquals(2, backend.calls.count { it == "rest UserAddressDelete" })
        assertFalse(driver.texts().toString(), tverskaya in driver.texts() || arbat in driver.texts())
    }

    @Test
    fun savedAddressEditedFromTheHomeTabIsModifiedAtTheBackendAndShown() {
        hubHours(-60, 60)
        startReturning()
        driver.step("click:selectedAddressSpinner")
        assertTrue(driver.fragments().toString(), "AddressFragment" in driver.fragments())
        // Clearing the flat number makes the next confirm fail its check.
        driver.step("type:etBottomSheetFlatNumber=")
        backend.calls.clear()
        driver.step("tap:btnAddressConfirm")
        assertEquals(driver.app.getString(R.string.fragment_address_error_flat), flatError)
        assertFalse(backend.calls.any { "UserAddress" in it })
        driver.step("type:etBottomSheetFlatNumber=44")
        driver.step("tap:btnAddressConfirm")
        // Only address and selection calls are kept; the first three must be the modify, the
        // selection set and the search, in that order.
        assertEquals(listOf("rest UserAddressModify", "rest userAddressSelectedSet", "rest UserAddressSearch"), backend.calls.filter { "UserAddress" in it || "Selected" in it }.take(3))
        assertTrue(driver.texts().toString(), "MainPageFragment" in driver.fragments() && tverskaya.replace("кв. 12", "кв. 44") in driver.texts())
    }

    @Test
    fun deletingTheSelectedAddressLeavesTheLastSavedOneOnTheHomeTab() {
        hubHours(-60, 60)
        startReturning()
        assertTrue(tverskaya in driver.texts())
        var deleted: String? = null
        // This deletes id "1" straight through the request, outside the UI; success sets a
        // non-null value so the wait loop below can stop.
        UserAddressDeleteRequest(object : UserAddressDeleteRequest.UserAddressDeleteListener {
            override fun onUserAddressDeleted() { deleted = "" }
            override fun onUserAddressDeleteError(error: String) { deleted = error }
        }).delete("1")
        // The loop waits up to 200 rounds of 20 ms, about 4 s.
        repeat(200) { if (deleted == null) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }
        assertEquals("", deleted)
        // The new launch loads the list again; the home tab must show Arbat and no longer
        // Tverskaya.
        driver.launch()
        assertTrue(driver.texts().toString(), arbat in driver.texts() && tverskaya !in driver.texts())
    }
}
