package ru.torletor.lentochka.presentation.orderlist

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.torletor.lentochka.TestUtkonosApplication.backend
import ru.torletor.start.AppDriver
import ru.torletor.tools.ToolsModule

/** The known user's orders (seeded: thirteen in different statuses): history, details and their actions. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest {

    private val driver = AppDriver()

    private fun logIn(link: String = "") {
        ToolsModule.providePreferencesApi().setPassedAddressSelection(driver.app, true)
        backend.setReturningUser(true)
        driver.launch()
        driver.logIn()
        if (link.isNotEmpty()) driver.step("link:$link")
    }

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
        assertEquals(1, searches())
        swipeToTheEnd()
        assertEquals(2, searches())
        swipeToTheEnd()
        // the second page had three orders: no third page
        assertEquals(2, searches())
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
        driver.step("menu:order_cancel_action")
        assertTrue("rest OrderCancel" in backend.calls)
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
}
