/*
 * Robolectric tests of start-up that drive the app through AppDriver against the test
 * application's backend. A new user must end on the address screen with a session token stored. A
 * stopped backend must leave only the initialization screen, showing one text. A launch link and
 * push extras must reach the deep-link holder, which keptLink reads.
 */
package ru.torletor.for_customers.online_store.initialization

import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.torletor.for_customers.online_store.entities.DeepLink
import ru.torletor.lentochka.TestUtkonosApplication
import ru.torletor.start.AppDriver
import ru.torletor.tools.ToolsModule

@RunWith(RobolectricTestRunner::class)
class InitializationTest {

    private val driver = AppDriver()

    @Test
    fun newUserGetsSessionAndFirstAddressScreen() {
        driver.launch()
        assertTrue(driver.fragments().toString(), "AddressFragment" in driver.fragments())
        // The token is read from the secure preferences, so start-up must have stored one; the !!
        // fails the test if it is null.
        assertTrue(ToolsModule.providePreferencesSecApi().getSessionToken(driver.app)!!.isNotEmpty())
    }

    @Test
    fun unreachableBackendShowsErrorAndStops() {
        // Stopped before launch, so the initialization requests cannot reach it and start-up
        // cannot move past its own screen.
        TestUtkonosApplication.backend.stop()
        driver.launch()
        assertEquals(listOf("NavigationHolderFragment", "InitializationFragment"), driver.fragments())
        assertEquals(1, driver.texts().size)
    }

    @Test
    fun deepLinkAndPushExtrasAreKeptForTheTabScreen() {
        driver.launch("lentochka://cat/42")
        assertEquals("lentochka://cat/42", keptLink().uri.toString())

        driver.open(driver.app.packageManager.getLaunchIntentForPackage(driver.app.packageName)!!
            .putExtra("action", "item").putExtra("value", "7"))
        assertEquals(DeepLink(DeepLink.Type.ITEM, android.net.Uri.parse("lentochka://item/7")), keptLink())
    }

    private fun keptLink(): DeepLink {
        val observer = ToolsModule.provideDeepLinkHolderApi().getDeepLink().test()
        // At most 20 rounds of a 20 ms sleep plus a main-looper idle, about 400 ms; if no value
        // arrived, last() throws on the empty list.
        repeat(20) { if (observer.valueCount() == 0) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }
        return observer.values().last()
    }
}
