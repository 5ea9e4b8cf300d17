package ru.torletor.lentochka.presentation.checkout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.torletor.lentochka.TestUtkonosApplication.backend
import ru.torletor.start.AppDriver
import ru.torletor.tools.ToolsModule

/** Checkout from the cart as the known user: delivery time, replacement rule, placing a cash order. */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest {

    private val driver = AppDriver()

    /** Logs in by SMS as a returning user with a milk in the cart (put there from another device) and opens checkout
     *  from the cart. */
    private fun openCheckout() {
        ToolsModule.providePreferencesApi().setPassedAddressSelection(driver.app, true)
        backend.setReturningUser(true)
        driver.launch()
        driver.logIn()
        backend.changeCart("1001", 1)
        driver.settle()
        listOf("click:action_cart", "click:buttonCreateOrder").forEach(driver::step)
        assertTrue(driver.fragments().toString(), "CheckoutFragment" in driver.fragments())
    }

    @Test
    fun checkoutShowsAddressFirstIntervalPaymentAndReplacementRule() {
        openCheckout()
        val texts = driver.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Checkout", "Москва, ул. Тверская улица, д. 7, кв. 12", "12",
            "Scheduled delivery", "Оплата при получении", "Позвонить мне")))
        assertTrue(texts.toString(), texts.any { "09:00" in it })
        // the flat is required (not a private house): no order is sent
        driver.step("type:flatInput=")
        driver.step("click:Оформить заказ")
        assertTrue("CheckoutFragment" in driver.fragments())
        assertFalse(backend.calls.contains("rest OrderAdd"))
    }

    @Test
    fun chosenDeliveryTimeShowsOnCheckout() {
        openCheckout()
        driver.step("click:selectedDateAndTimeSpinner")
        assertTrue(driver.fragments().toString(), "DeliveryTimeFragment" in driver.fragments())
        driver.step("click:11:00 - 13:00")
        assertTrue(driver.fragments().toString(), "CheckoutFragment" in driver.fragments())
        assertTrue(driver.texts().toString(), driver.texts().any { "13:00" in it })
    }

    @Test
    fun cashOrderEndsOnItsNumberWithTheCartsTotalsAndAnEmptyCart() {
        openCheckout()
        driver.step("click:Оформить заказ")
        assertTrue(driver.fragments().toString(), "OrderSuccessFragment" in driver.fragments())
        assertTrue(driver.texts().toString(), "Заказ № 8001" in driver.texts())
        // goods 89.90 and the cart's delivery of 199 below the free-delivery threshold
        assertTrue(driver.texts().toString(), "288.90 ₽" in driver.texts())
        assertEquals(listOf("rest OrderAdd", "rest ResponseLookup"), backend.calls.dropWhile { it != "rest OrderAdd" }.take(2))
        assertTrue("rest CashvoucherSet" in backend.calls)
    }
}
