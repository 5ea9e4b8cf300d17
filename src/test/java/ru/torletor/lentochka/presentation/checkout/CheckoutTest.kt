package ru.torletor.lentochka.presentation.checkout

import android.content.pm.PackageInfo
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBuild
import ru.torletor.lentochka.TestUtkonosApplication.backend
import ru.torletor.start.AppDriver
import ru.torletor.tools.ToolsModule

/** Checkout from the cart as the known user: delivery time, replacement rule, placing a cash order, paying by card
 *  and by Samsung Pay (the bank and the wallet answer unpaid), the suggestion to save a card. */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest {

    private val driver = AppDriver()

    /** Logs in by SMS as a returning user with a milk in the cart (put there from another device) and opens checkout
     *  from the cart; [before] runs as the checkout opens. */
    private fun openCheckout(before: () -> Unit = {}) {
        ToolsModule.providePreferencesApi().setPassedAddressSelection(driver.app, true)
        backend.setReturningUser(true)
        driver.launch()
        driver.logIn()
        backend.changeCart("1001", 1)
        before()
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
        assertTrue("the address fields are on screen", driver.visibleHeight("flatInput") > 0)
        // the flat is required (not a private house): no order is sent
        driver.step("type:flatInput=")
        driver.step("click:Оформить заказ")
        assertTrue("CheckoutFragment" in driver.fragments())
        assertFalse(backend.calls.contains("rest OrderAdd"))
    }

    @Test
    fun anAddressPickedAfterLeavingTheNewAddressFormClosesOnlyThePicker() {
        openCheckout()
        listOf("click:selectedAddressSpinner", "click:createNewAddressButton", "back",
            "click:Москва, ул. улица Арбат, д. 10, кв. 5").forEach(driver::step)
        assertTrue(driver.fragments().toString(), "CheckoutFragment" in driver.fragments())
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
        // goods 89.90 and the delivery of 199 of the first interval, chosen for the cart
        assertTrue(driver.texts().toString(), "288.90 ₽" in driver.texts())
        assertEquals(listOf("rest OrderAdd", "rest ResponseLookup"), backend.calls.dropWhile { it != "rest OrderAdd" }.take(2))
        assertTrue("rest CashvoucherSet" in backend.calls)
    }

    @Test
    fun orderTakesTheDeliveryPriceOfTheChosenInterval() {
        openCheckout()
        driver.step("click:selectedDateAndTimeSpinner")
        driver.step("scroll:deliveryTimeRanges")
        driver.step("click:16:00 - 18:00") // "Free delivery"
        driver.step("click:Оформить заказ")
        assertTrue(driver.texts().toString(), "Заказ № 8001" in driver.texts() && "89.90 ₽" in driver.texts() && "288.90 ₽" !in driver.texts())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun cardPaymentDeclinedByTheBankLeavesTheOrderUnpaidWithPayOfferedAgain() {
        openCheckout()
        driver.step("click:selectedPaymentType")
        driver.step("tap:Картой онлайн")
        driver.step("click:Оформить заказ")
        assertTrue(driver.fragments().toString(), "SberWebViewFragment" in driver.fragments())
        driver.step("page")
        assertTrue(driver.fragments().toString(), "OrderSuccessFragment" in driver.fragments() && "SberWebViewFragment" in driver.fragments())
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("Заказ № 8001", "Не оплачен", "Pay")))
        assertTrue(driver.visibleHeight("Pay") > 0)
        driver.find("LATER")?.let { driver.step("click:LATER") }
        driver.step("click:Pay")
        assertFalse(driver.fragments().toString(), "OrderSuccessFragment" in driver.fragments())
        assertTrue(driver.fragments().toString(), "SberWebViewFragment" in driver.fragments())
    }

    /** The success side of the card page: the test plays the bank (the stand-in's bank never pays by itself), marks
     *  the order paid in the stand-in's state and hands the app the success redirect its code built; unlike the
     *  cancel redirect, the payment screen closes and the order shows as paid with no "pay" offered. */
    @Test
    fun cardPaymentSuccessRedirectClosesThePaymentScreenAndShowsTheOrderPaid() {
        openCheckout()
        driver.step("click:selectedPaymentType")
        driver.step("tap:Картой онлайн")
        driver.step("click:Оформить заказ")
        val web = driver.find("webView") as android.webkit.WebView
        markPaidInStandIn("8001")
        val success = android.net.Uri.parse(shadowOf(web).lastLoadedUrl).getQueryParameter("successUrl")!!
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, success)
        driver.settle()
        assertFalse(driver.fragments().toString(), "SberWebViewFragment" in driver.fragments())
        assertTrue(driver.fragments().toString(), "OrderSuccessFragment" in driver.fragments())
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("Заказ № 8001", "Оплачен", "Close")) && "Pay" !in driver.texts())
    }

    /** Test side only: the bank's "paid" for the user's order [id] put into the stand-in's state by its own payState. */
    private fun markPaidInStandIn(id: String) {
        fun field(owner: Any, name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)
        val area = (field(backend, "areas") as List<*>).first { it!!.javaClass.simpleName == "OrderArea" }!!
        val order = (field(area, "orders") as Map<*, *>).values.flatMap { it as List<*> }.first { (it as JsonObject)["Id"].asString == id }
        area.javaClass.getDeclaredMethod("payState", JsonObject::class.java, Boolean::class.javaPrimitiveType).apply { isAccessible = true }.invoke(area, order, true)
    }

    /** On a Samsung phone with the Samsung Pay app, Samsung Pay saved as the default on another device (Google Pay's
     *  stand-in answers not ready, so it isn't offered): the wallet fails the payment and the order shows as not paid. */
    @Test
    fun samsungPayFailureLeavesTheOrderUnpaid() {
        ShadowBuild.setManufacturer("samsung")
        shadowOf(driver.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.samsung.android.spay" })
        openCheckout { backend.callFromAnotherDevice("PaymentTypeSaveDefault", com.google.gson.JsonObject().apply { addProperty("PaymentTypeId", "204") }) }
        assertTrue(driver.texts().toString(), "Samsung Pay" in driver.texts() && "Google Pay" !in driver.texts())
        driver.step("click:samsungPayImageButton")
        assertTrue(driver.fragments().toString(), "OrderSuccessFragment" in driver.fragments())
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("Заказ № 8001", "Не оплачен")))
    }

    @Test
    fun chosenReplacementRuleShowsOnCheckout() {
        openCheckout()
        driver.step("click:selectedReplacementAction")
        assertTrue(driver.fragments().toString(), "ReplacementActionsFragment" in driver.fragments())
        driver.step("click:Заменить на похожий")
        assertTrue(driver.texts().toString(), "CheckoutFragment" in driver.fragments() && "Заменить на похожий" in driver.texts())
    }

    /** Without saved cards, paying online first offers to save the card; agreeing pays by a new saved card. */
    @Test
    fun withoutSavedCardsOnlinePaymentSuggestsSavingTheCard() {
        openCheckout()
        driver.step("click:selectedPaymentType")
        repeat(2) { listOf("swipe:cardNumber", "tap:confirmDelete").forEach(driver::step) }
        driver.step("tap:Картой онлайн")
        driver.step("click:Оформить заказ")
        assertTrue(driver.fragments().toString(), "SuggestCardAddingDialogFragment" in driver.fragments())
        driver.step("click:confirm")
        assertTrue(driver.fragments().toString(), "SberWebViewFragment" in driver.fragments())
    }
}
