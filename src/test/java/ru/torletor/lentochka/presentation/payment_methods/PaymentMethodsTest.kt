package ru.torletor.lentochka.presentation.payment_methods

import android.view.View
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.torletor.lentochka.R
import ru.torletor.lentochka.TestUtkonosApplication.backend
import ru.torletor.start.AppDriver
import ru.torletor.tools.ToolsModule

/** Profile -> Payment methods as the known user: saved cards, the default type, adding a card, removing one. */
@RunWith(RobolectricTestRunner::class)
class PaymentMethodsTest {

    private val driver = AppDriver()

    @Test
    fun defaultTypeIsKeptTheBankDeclinesANewCardAndASavedCardIsRemoved() {
        ToolsModule.providePreferencesApi().setPassedAddressSelection(driver.app, true)
        backend.setReturningUser(true)
        driver.launch()
        driver.logIn()
        driver.step("click:Payment methods")
        val visa = "4276 38•• •••• 1234 "
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf(visa, "2200 70•• •••• 5678 ", "Картой онлайн", "Оплата при получении")))
        driver.step("tap:Картой онлайн")
        assertTrue("rest PaymentTypeSaveDefault" in backend.calls)
        // the bank's card page declines: back on the list, no card added
        driver.step("tap:Add a card")
        assertTrue(driver.fragments().toString(), "SberWebViewFragment" in driver.fragments())
        driver.step("page")
        driver.step("back")
        assertTrue(driver.texts().toString(), driver.texts().count { "••" in it } == 2)
        driver.step("swipe:cardNumber")
        driver.step("tap:confirmDelete")
        assertTrue(driver.texts().toString(), "Card removed" in driver.texts())
        // opened again: the card is gone and the chosen type is still the default
        driver.step("back")
        driver.step("click:Payment methods")
        assertFalse(driver.texts().toString(), visa in driver.texts())
        assertTrue((driver.find("Картой онлайн")!!.parent.parent as View).findViewById<View>(R.id.item)!!.isSelected)
    }
}
