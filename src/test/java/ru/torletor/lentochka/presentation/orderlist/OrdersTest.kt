/*
 * Works through the known user's orders: history paging, details opened by deep link, cancelling
 * and hiding, repeating, paying again, rating, and the courier actions. logIn() marks the address
 * step passed, makes the backend treat the user as returning, launches, logs in and then follows a
 * link when one is given, so every test starts from that state. The checks read the shown screens
 * and texts and the call names in backend.calls. The chat flag is static in FeatureRepository, so
 * chatOff clears it after each test so that it cannot carry into later tests.
 */
package ru.torletor.lentochka.presentation.orderlist

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.torletor.lentochka.FeatureRepository
import ru.torletor.lentochka.TestUtkonosApplication.backend
import ru.torletor.start.AppDriver
import ru.torletor.tools.ToolsModule

/** The known user's orders (seeded: thirteen in different statuses): history, details and their actions. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest {

    private val driver = AppDriver()

    /**
     * Runs after every test, failed ones included.
     */
    @After
    fun chatOff() { FeatureRepository.isChatEnabled = false }

    private fun logIn(link: String = "") {
        ToolsModule.providePreferencesApi().setPassedAddressSelection(driver.app, true)
        backend.setReturningUser(true)
        driver.launch()
        driver.logIn()
        if (link.isNotEmpty()) driver.step("link:$link")
    }

    /**
     * Each loaded page of the history is one "rest OrderSearch" call, so this counts the pages
     * requested so far.
     */
    private fun searches() = backend.calls.count { it == "rest OrderSearch" }

    /** A swipe up to the end of the history. */
    private fun swipeToTheEnd() {
        (driver.find("orderHistoryList") as androidx.recyclerview.widget.RecyclerView).fling(0, 50000)
        driver.settle()
    }

    @Test
    fun historyLoadsByTensAndShowsThePickupQr() {
        logIn("lentochka://orders")
        assertTrue(driver.fragments().toString(), "OrderHistoryFragment" in driver.fragments())
        assertTrue(driver.texts().toString(), "Доставлен в точку выдачи" in driver.texts())
        // The first page holds ten of the thirteen orders.
        assertEquals(1, searches())
        swipeToTheEnd()
        // Reaching the end asks for the second page, which holds the remaining three.
        assertEquals(2, searches())
        swipeToTheEnd()
        // the second page had three orders: no third page
        assertEquals(2, searches())
        // The history is opened again by link so the QR button is found from the top of the list.
        driver.step("link:lentochka://orders")
        driver.step("click:Show QR")
        assertTrue(driver.fragments().toString(), "GenerateQRCodeFragment" in driver.fragments())
        assertTrue(driver.texts().toString(), "483920" in driver.texts())
    }

    @Test
    fun detailsShowStatusGoodsAndTheCourierOfAnOrderOnItsWay() {
        logIn("lentochka://order/7002")
        assertTrue(driver.fragments().toString(), "OrderDetailsFragment" in driver.fragments())
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("В пути", "Яблоки голден, 1 кг", "Repeat order")))
    }

    @Test
    fun cancelledOrderShowsCancelledAndCanBeHidden() {
        logIn("lentochka://order/7001")
        // "menu:" steps fire the order screen's menu items by their ids.
        driver.step("menu:order_cancel_action")
        assertTrue("rest OrderCancel" in backend.calls)
        // The order now shows the cancelled status.
        assertTrue(driver.texts().toString(), "Отменен" in driver.texts())
        driver.step("menu:order_hide_from_history_action")
        assertTrue("rest OrderVisibilityUpdate" in backend.calls)
        assertTrue(driver.texts().toString(), "Заказ удален из истории" in driver.texts())
    }

    @Test
    fun repeatedOrderPutsItsGoodsIntoTheCart() {
        logIn("lentochka://order/7004")
        driver.step("click:Repeat order")
        assertTrue("rest CartFromOrderAdd" in backend.calls)
        // milk, cheese and two kilos of apples: three positions on the cart badge, 795.90 on the tab
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("3", "795.90 ₽", "Заказ добавлен в корзину")))
    }

    @Test
    fun unpaidOrderPaidByCardOnlineStaysUnpaid() {
        logIn("lentochka://order/7002")
        // Choosing card online changes both the order and its payment type before the bank's page
        // opens.
        driver.step("click:payAgain")
        driver.step("tap:Картой онлайн")
        assertTrue(backend.calls.containsAll(listOf("rest OrderModify", "rest OrderPaymentTypeChange")))
        // the bank's page sends the browser to the app's error address; the user leaves the page
        driver.step("page")
        driver.step("back")
        // Leaving the bank's page keeps the order unpaid, and it still offers to pay again.
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("Не оплачен", "Pay again")))
    }

    @Test
    fun deliveredOrderRatedWithAPagePerItemShowsAsRated() {
        logIn("lentochka://order/7004")
        driver.step("click:Rate the order")
        // A score of 9 is chosen before going on to the goods.
        driver.step("tap:9")
        driver.step("click:buttonNext")
        // the goods' quality rated bad: a feedback page for each of the order's three goods
        driver.step("tap:negative")
        // One feedback page for each good of the order: three goods, three pages.
        assertEquals(3, (driver.find("goodsList") as androidx.viewpager.widget.ViewPager).adapter!!.count)
        driver.step("tap:radioSpoiled")
        driver.step("click:buttonNext")
        assertTrue(backend.calls.containsAll(listOf("rest FeedbackRecommendRate", "rest FeedbackSave")))
        assertTrue(driver.texts().toString(), "Thank you for your rating" in driver.texts())
        driver.step("click:actionButton")
        assertFalse(driver.texts().toString(), "Rate the order" in driver.texts())
    }

    @Test
    fun feedbackPagesMadeAnewAfterTheDeviceTurnsShowTheirGoods() {
        logIn("lentochka://order/7004")
        driver.step("click:Rate the order")
        driver.step("tap:9")
        driver.step("click:buttonNext")
        driver.step("tap:negative")
        // Rotating recreates the activity, so the pages are built again; the check below shows
        // they still show the first good, as "1/3".
        driver.step("rotate")
        driver.step("tap:negative")
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("1/3", "Молоко 3,2%, 1 л")))
    }

    @Test
    fun courierCalledAndChatOpenedFromAnOrderOnItsWay() {
        logIn()
        // Turned on for this test only; chatOff turns it off again.
        FeatureRepository.isChatEnabled = true
        driver.step("link:lentochka://order/7002")
        driver.step("click:Call the courier")
        // driver.outside holds the intents sent out of the app; the last one is the dial intent,
        // with the courier's tel: URI.
        assertEquals("tel:+79995554433", driver.outside.last().data.toString())
        driver.step("click:Ask a question")
        assertTrue(driver.fragments().toString(), "EltebexChatFragment" in driver.fragments())
    }
}
