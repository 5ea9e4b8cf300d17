/*
 * Drives the whole app through AppDriver steps named by action and view id, such as click:, type:,
 * tap: and sms:. Outcomes are checked on screen through the fragments and texts shown, in the
 * calls the test backend records in backend.calls, and in stored preferences. Most tests start
 * from openLogin, which marks address selection as passed before launch. The SMS code is never
 * fixed in a test: code() reads it from the last recorded SMS to the number.
 */
package ru.torletor.for_customers.online_store.authorization

import android.content.SharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.torletor.R
import ru.torletor.for_customers.online_store.initialization.InitializationActivity
import ru.torletor.lentochka.TestUtkonosApplication.backend
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.start.AppDriver
import ru.torletor.tools.ToolsModule

/** Logging in by SMS code (typed or read from the SMS) or by password, the agreement links, logging out, and the
 *  login gate of a private section. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text laid out as on a device, for the touch on a link
class AuthorizationTest {

    private val driver = AppDriver()

    /** Starts as a returning user (address chosen) on the guest's profile tab, then opens the login screen. */
    private fun openLogin() {
        ToolsModule.providePreferencesApi().setPassedAddressSelection(driver.app, true)
        driver.launch()
        driver.step("click:action_profile")
        assertShows("EmptyProfileFragment")
        driver.step("click:btnCabinetLoginRegister")
    }

    /**
     * Each assertion carries the current list as its message, so a failure shows what was actually
     * on screen. The expected texts must all be present, in any order.
     */
    private fun assertShows(fragment: String, vararg texts: String) {
        assertTrue(driver.fragments().toString(), fragment in driver.fragments())
        assertTrue(driver.texts().toString(), driver.texts().containsAll(texts.toList()))
    }

    /** The last code the stand-in sent by SMS to [phone] (11 digits). */
    private fun code(phone: String) = backend.calls.last { it.startsWith("sms to +$phone") }.substringAfter("code ")

    /**
     * The phone is typed without the country code, and the screen must move on to code
     * confirmation.
     */
    private fun requestCode(phone: String) {
        driver.step("type:etRegistrationPhone=$phone")
        driver.step("click:buttonRegister")
        assertShows("UserPhoneConfirmationFragment")
    }

    private fun logInByPassword() {
        driver.step("click:havePassword")
        driver.step("type:editTextLogin=9991234567")
        driver.step("type:editTextPassword=secret")
        driver.step("click:buttonLogin")
    }

    @Test
    fun smsCodeLogsInAndTheProfileTabShowsTheUser() {
        openLogin()
        // the device turned: the login screen is made anew where it was
        driver.step("rotate")
        // Five digits are too short, so the length error shows and no authCodeSend call reaches
        // the backend.
        driver.step("type:etRegistrationPhone=99912")
        driver.step("click:buttonRegister")
        assertShows("AuthCodeAuthorizationFragment", driver.app.getString(R.string.phone_length_error))
        assertFalse(backend.calls.any { "authCodeSend" in it })
        requestCode("9991234567")
        // The backend receives the ten typed digits with a leading 7, for example 9991234567
        // becomes 79991234567.
        assertTrue("the number less its '+'", "authCodeSend phone 79991234567" in backend.calls)
        listOf("editCode4", "editPhoneNumber").forEach { assertTrue(it, driver.visibleHeight(it) > 0) }
        // Three digits send nothing. The fourth triggers authCodeTokenGet, and 1111 is answered as
        // wrong, so the error shows on the confirmation screen before the real code is typed.
        driver.step("type:pinCodeEditText=111")
        assertFalse("three digits are not sent", backend.calls.any { "authCodeTokenGet" in it })
        driver.step("type:pinCodeEditText=1111")
        assertShows("UserPhoneConfirmationFragment", "Неверный код")
        driver.step("type:pinCodeEditText=${code("79991234567")}")
        assertShows("AuthorizedUserProfileFragment", "Иван Петров")
        assertEquals("79991234567", UtkonosApplication.getApp().userUtils.phone)
    }

    @Test
    fun sessionTokenIsKeptEncryptedAndSentAfterLogin() {
        openLogin()
        logInByPassword()
        assertShows("AuthorizedUserProfileFragment", "Иван Петров") // UserLookup answered for the new token
        val token = ToolsModule.providePreferencesSecApi().getSessionToken(driver.app).orEmpty()
        assertTrue(token.isNotEmpty())
        // Reaches the SharedPreferences under the encrypted preferences through private fields. It
        // checks that no stored key or value contains the plain token and that no key contains
        // SESSION.
        val encrypted = Class.forName("ru.torletor.tools.preferences.PreferencesSecImpl").getDeclaredField("prefs")
            .apply { isAccessible = true }.get(null).let { p -> p.javaClass.getDeclaredField("mSharedPreferences").apply { isAccessible = true }.get(p) }
        val stored = (encrypted as SharedPreferences).all
        assertTrue(stored.isNotEmpty() && stored.none { (k, v) -> token in "$k$v" || "SESSION" in k })
    }

    @Test
    fun codeIsResentWhenTheTimerEndsAndTheSmsFillsItIn() {
        openLogin()
        requestCode("9001112233")
        val resend = driver.find("buttonSendCode")!!
        // Up to 20 settle rounds wait for the resend timer to end, skipping settle once the button
        // is shown.
        repeat(20) { if (!resend.isShown) driver.settle() }
        assertTrue("the resend button shows once the timer ends", resend.isShown)
        Thread.sleep(1000) // the stand-in refuses a resend until 3 s after the send, by its own clock
        driver.step("click:buttonSendCode")
        // Two SMS to the same number show the resend reached the backend. The new code is then
        // delivered as incoming SMS text for the app to read.
        assertEquals(backend.calls.toString(), 2, backend.calls.count { it.startsWith("sms to +79001112233") })
        driver.step("sms:Код для входа: ${code("79001112233")}")
        assertShows("AuthorizedUserProfileFragment", driver.app.getString(R.string.new_user))
    }

    @Test
    fun passwordLogsInAndAWrongOneShowsTheBackendsError() {
        openLogin()
        driver.step("click:havePassword")
        assertShows("CredentialsAuthorizationFragment")
        driver.step("type:editTextLogin=9991234567")
        driver.step("type:editTextPassword=wrong")
        driver.step("click:buttonLogin")
        // A wrong password keeps the credentials screen and shows the backend's message as it
        // came. The agreement text must already be saved at this point.
        assertShows("CredentialsAuthorizationFragment", "Неверный логин или пароль")
        assertTrue(ToolsModule.providePreferencesApi().getSiteSettingAgreeText(driver.app).orEmpty().startsWith("Я согласен"))
        driver.step("type:editTextPassword=secret")
        driver.step("click:buttonLogin")
        assertShows("AuthorizedUserProfileFragment", "Иван Петров")
    }

    @Test
    fun agreementLinksOpenTheirPagesOutsideTheApp() {
        openLogin()
        // Each tap lands on link text inside the agreement, which needs the native text layout set
        // on the class. The pages must open as outside intents, in tap order.
        driver.step("tap:" + driver.app.getString(R.string.collect_info))
        driver.step("tap:" + driver.app.getString(R.string.processing_info))
        assertEquals(listOf("https://shop.example/doc/1/delivery-info", "https://shop.example/buyer/data/confirm"),
            driver.outside.map { it.dataString })
    }

    @Test
    fun logoutRestartsAsAGuest() {
        openLogin()
        logInByPassword()
        driver.step("scroll:menu")
        driver.step("click:" + driver.app.getString(R.string.exit))
        // Logout must call userSessionDelete and restart at the initialization screen as a guest;
        // choosing an address again reaches the guest profile.
        assertTrue(backend.calls.any { "userSessionDelete" in it })
        assertTrue(driver.current is InitializationActivity && !UtkonosApplication.getApp().userUtils.isLogin)
        driver.step("type:editSearchAddress=Тверская")
        driver.step("tap:Москва, Тверская улица, д. 7")
        driver.step("tap:btnAddressConfirm")
        driver.step("click:action_profile")
        assertShows("EmptyProfileFragment")
    }

    @Test
    fun privateSectionAsksToLogInThenOpensOnce() {
        ToolsModule.providePreferencesApi().setPassedAddressSelection(driver.app, true)
        driver.launch()
        // As a guest, order history first sends the user to authorization. After login the history
        // opens, and going back must not find a second copy of it.
        driver.step("click:buttonOrderHistory")
        assertTrue(driver.current is AuthorizationActivity)
        requestCode("9991234567")
        driver.step("type:pinCodeEditText=${code("79991234567")}")
        assertShows("OrderHistoryFragment")
        driver.step("back")
        assertFalse("opened once", "OrderHistoryFragment" in driver.fragments())
    }
}
