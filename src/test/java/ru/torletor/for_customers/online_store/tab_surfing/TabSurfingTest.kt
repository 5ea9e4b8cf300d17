/*
 * Robolectric tests of the bottom-tab screen for a user who has already chosen an address. They
 * check which tab and fragment each click, back press and kept deep link lands on. They also check
 * how the cart badge and the cart title follow the cart, and when the version check asks for an
 * update. startReturning sets the preference before launch, and tabs and assertShows read the
 * current activity after each driver step.
 */
package ru.torletor.for_customers.online_store.tab_surfing

import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.torletor.R
import ru.torletor.for_customers.online_store.authorization.AuthorizationActivity
import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.TestUtkonosApplication.backend
import ru.torletor.lentochka.api.body.ClientVersionSupportCheck
import ru.torletor.start.AppDriver
import ru.torletor.tools.ToolsModule

@RunWith(RobolectricTestRunner::class)
class TabSurfingTest {

    private val driver = AppDriver()

    /** Starts the app as a user who has already chosen a delivery address. */
    private fun startReturning(link: String = "") {
        // Stored before launch, so start-up opens TabSurfingActivity rather than the address
        // screen.
        ToolsModule.providePreferencesApi().setPassedAddressSelection(driver.app, true)
        driver.launch(link)
    }

    private val tabs get() = driver.current.findViewById<BottomNavigationView>(R.id.bottom_navigator)!!

    private fun assertShows(fragment: String, vararg texts: String) {
        // The fragment list is the failure message, so a failing run shows what was on screen; the
        // texts may appear in any order.
        assertTrue(driver.fragments().toString(), fragment in driver.fragments())
        assertTrue(driver.texts().toString(), driver.texts().containsAll(texts.toList()))
    }

    @Test
    fun returningUserLandsOnTheHomePage() {
        startReturning()
        assertTrue(driver.current is TabSurfingActivity)
        assertEquals(R.id.action_main, tabs.selectedItemId)
        assertShows("MainPageFragment", "Молоко 3,2%, 1 л", "Сыр российский, 200 г")
    }

    @Test
    fun tabsOpenTheirRootsAndBackRetracesScreensThenTabsThenLeaves() {
        startReturning()
        driver.step("click:action_catalog")
        assertShows("CatalogFragment", "Молочные продукты", "Хлеб и выпечка")
        driver.step("click:Молочные продукты")
        driver.step("click:Молоко")
        assertShows("GoodsFragment")
        // Selecting the tab already shown takes it back to its root: the goods screen goes and the
        // catalog list stays.
        driver.step("click:action_catalog")
        assertShows("CatalogFragment", "Хлеб и выпечка")
        assertFalse("GoodsFragment" in driver.fragments())
        driver.step("click:Молоко")
        assertShows("GoodsFragment")
        driver.step("click:action_search")
        assertShows("SearchFragment")
        driver.step("click:action_profile")
        assertShows("EmptyProfileFragment")
        driver.step("click:action_cart")
        assertShows("ShoppingCartFragment")
        // Back retraces the visits in reverse. Profile, search, goods and catalog each reselect
        // their own tab, and the catalog tab yields its goods screen before its root. The main
        // page comes last, and the sixth back leaves the app.
        for ((fragment, tab) in listOf(
            "EmptyProfileFragment" to R.id.action_profile, "SearchFragment" to R.id.action_search,
            "GoodsFragment" to R.id.action_catalog, "CatalogFragment" to R.id.action_catalog, "MainPageFragment" to R.id.action_main
        )) {
            driver.step("back")
            assertEquals(tab, tabs.selectedItemId)
            assertTrue(fragment, fragment in driver.fragments() + driver.texts())
        }
        driver.step("back")
        assertTrue(driver.current.isFinishing)
    }

    @Test
    fun returningToTheTabJustLeftDoesNotStackIt() {
        startReturning()
        driver.step("click:action_catalog")
        driver.step("click:action_main")
        driver.step("click:action_main")
        // After main, catalog, main and main again, a single back from main finishes the activity,
        // so the repeated selection added no entry to go back through.
        driver.step("back")
        assertTrue(driver.current.isFinishing)
    }

    @Test
    fun cartBadgeFollowsTheBackendCart() {
        startReturning()
        // Two of 1002 and one of 1001 on the backend come back as a badge of 2 and a cart title
        // priced at 587.90.
        backend.changeCart("1002", 2)
        backend.changeCart("1001", 1)
        driver.step("click:action_search") // the search screen reads the cart again
        assertEquals("2", tabs.findViewById<TextView>(R.id.cart_badge)!!.text.toString())
        assertEquals(AppUtils.getPrice(587.90, ""), tabs.menu.findItem(R.id.action_cart).title.toString())
        driver.step("click:action_cart")
        assertShows("ShoppingCartFragment", "Сыр российский, 200 г")
    }

    @Test
    fun badgeTextFromCartTotals() {
        startReturning()
        val activity = driver.current as TabSurfingActivity
        val badge = tabs.findViewById<TextView>(R.id.cart_badge)!!
        val cart = tabs.menu.findItem(R.id.action_cart)
        // 120 and 12000.0 give the badge text 120 at 8 sp, found by dividing pixels by
        // scaledDensity, and the price as the cart title. Zero empties the badge and restores the
        // plain cart title.
        activity.updateBottomBarCart(120, 12000.0)
        driver.settle()
        assertEquals("120", badge.text.toString())
        assertEquals(8f, badge.textSize / activity.resources.displayMetrics.scaledDensity, 0.01f)
        assertEquals(AppUtils.getPrice(12000.0, ""), cart.title.toString())
        activity.updateBottomBarCart(0, 0.0)
        driver.settle()
        assertEquals("", badge.text.toString())
        assertEquals(activity.getString(R.string.title_activity_shopping_cart), cart.title.toString())
    }

    @Test
    fun unsupportedVersionShowsTheUpdateDialog() {
        // 4.34.0 is above the app's version, which versionCheck places at least 4.33.0 and below
        // 4.33.1, so start-up shows AppUpdateDialog.
        backend.setMinimumVersion("4.34.0")
        startReturning()
        assertShows("AppUpdateDialog")
    }

    @Test
    fun versionCheck() {
        fun check(version: String, modal: Boolean = true) = ClientVersionSupportCheck("1", "", version, "", modal)
        // Versions compare part by part as numbers, not as text. 4.4.0 is below 4.33.0 because 4 <
        // 33, so no update is needed, while 4.33.1 and 10 are above the app's version.
        assertFalse(AppUtils.isNeedToShowUpdate(check("4.33.0")))
        assertFalse(AppUtils.isNeedToShowUpdate(check("4.4.0")))
        assertTrue(AppUtils.isNeedToShowUpdate(check("4.33.1")))
        assertTrue(AppUtils.isNeedToShowUpdate(check("10")))
        // The dialog also needs the modal flag: 5.0 with modal false shows none.
        assertFalse(AppUtils.isNeedToShowUpdateDialog(check("5.0", modal = false)))
        assertTrue(AppUtils.isNeedToShowUpdateDialog(check("5.0")))
    }

    @Test
    fun keptCategoryLinkOpensInTheCatalogTab() {
        // The kept category link selects the catalog tab and opens category 11's goods.
        startReturning("lentochka://cat/11")
        assertEquals(R.id.action_catalog, tabs.selectedItemId)
        assertShows("GoodsFragment", "Молоко")
    }

    @Test
    fun keptSearchLinkOpensInTheSearchTab() {
        startReturning("lentochka://search?query=молоко")
        assertEquals(R.id.action_search, tabs.selectedItemId)
        assertShows("SearchFragment", "молоко")
    }

    @Test
    fun keptPrivateLinkAsksAGuestToLogIn() {
        // The orders link is private, so a guest is sent to AuthorizationActivity instead of a
        // tab.
        startReturning("lentochka://orders")
        assertTrue(driver.current is AuthorizationActivity)
    }
}
