/*
 * Drives the cart tab of a returning user with goods that start() puts straight into the backend's
 * cart before the tab opens. The forgotten-goods and promocode flags are static in
 * FeatureRepository and are read when the tab is shown, so start() opens the tab a second time
 * when either is asked for, and flags() restores the defaults after each test. The totals in the
 * checks follow prices the assertions imply: 1001 at 89.90, 1002 at 249, delivery 199, a 1000
 * minimum order and free delivery from 3000. Most checks compare shown texts; the rest check calls
 * recorded in backend.calls and the enabled state or color of views.
 */
package ru.torletor.lentochka.presentation.shoppingcart

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.torletor.R
import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.FeatureRepository
import ru.torletor.lentochka.PromocodeLocation
import ru.torletor.lentochka.RecommendedGoodsLocation
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.TestUtkonosApplication.backend
import ru.torletor.start.AppDriver
import ru.torletor.tools.ToolsModule

/** The cart tab: its goods, notices, forgotten goods and totals, quantities, clearing, promocodes, the delivery
 *  interval, alcohol, the cart templates and an order's editing. */
@RunWith(RobolectricTestRunner::class)
class CartTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own driver.
     */
    private val driver = AppDriver()

    /**
     * Runs after every test, failed ones included, so the flags set through start() do not carry
     * into other tests.
     */
    @After
    fun flags() {
        FeatureRepository.isForgottenGoodsEnabled = false
        FeatureRepository.promocodeLocation = PromocodeLocation.CHECKOUT
    }

    /** Starts as a returning user (logged in by SMS when [login]) with [goods] in the cart, and opens the cart tab,
     *  with the remote flags of forgotten goods and of the promocode in the cart when asked (given once the app has
     *  applied its own remote config answer, and the tab opened again to read them). */
    private fun start(vararg goods: Pair<String, Int>, login: Boolean = false, forgotten: Boolean = false, promocode: Boolean = false) {
        ToolsModule.providePreferencesApi().setPassedAddressSelection(driver.app, true)
        backend.setReturningUser(true)
        driver.launch()
        if (login) driver.logIn()
        // The cart is filled in the backend, not through the screen, so the tab reads these goods
        // the first time it is shown.
        goods.forEach { (id, quantity) -> backend.changeCart(id, quantity) }
        driver.step("click:action_cart")
        FeatureRepository.isForgottenGoodsEnabled = forgotten
        // Always set, so the recommended goods sit at the bottom of the cart.
        FeatureRepository.recommendedGoodsLocation = RecommendedGoodsLocation.BOTTOM
        FeatureRepository.promocodeLocation = if (promocode) PromocodeLocation.CART else PromocodeLocation.CHECKOUT
        // Leaving the tab and coming back makes it read the flags just set.
        if (forgotten || promocode) listOf("click:action_main", "click:action_cart").forEach(driver::step)
    }

    private fun shows(vararg texts: String) = assertTrue(driver.texts().toString(), driver.texts().containsAll(texts.toList()))
    /**
     * Formatted by AppUtils.getPrice with an empty second argument, as the screen formats its
     * prices, so the texts compare equal.
     */
    private fun price(value: Double) = AppUtils.getPrice(value, "")
    /**
     * Opens the overflow menu by its "More options" label, then taps the item by its text.
     */
    private fun menu(item: String) = listOf("tap:More options", "tap:$item").forEach(driver::step)
    /**
     * The %s receives the amount still missing from the minimum.
     */
    private val notice = "Минимальная сумма заказа 1000 ₽: добавьте товаров ещё на %s ₽"

    @Test
    fun cartShowsGoodsNoticeForgottenGoodsAndTotalsAndReadsTheBackendAgainOnReturn() {
        start("1001" to 3, forgotten = true)
        // Three of 1001: 3 × 89.90 = 269.70, and 1000 − 269.70 = 730.30 still missing.
        shows("Молоко 3,2%, 1 л", notice.format("730.30"))
        assertTrue("the goods row is on screen", driver.visibleHeight(driver.find("ShoppingCartList")!!.findViewById<View>(R.id.textName)!!) > 0)
        driver.step("scroll:ShoppingCartList")
        // The goods total, then the same total with 199 for delivery.
        shows("Хлеб бородинский, 400 г", price(269.70), price(269.70 + 199))
        // Changed behind the screen; only reopening the tab can show it, which checks that the
        // cart reads the backend again.
        backend.changeCart("1002", 4)
        driver.step("click:action_main")
        driver.step("click:action_cart")
        driver.step("scroll:ShoppingCartList")
        // 269.70 + 4 × 249 = 1265.70, above the 1000 minimum, so the notice is gone.
        shows(price(1265.70), price(1265.70 + 199), driver.app.getString(R.string.go_to_checkout))
        assertFalse(driver.texts().any { it.startsWith("Минимальная сумма") })
    }

    @Test
    fun quantityButtonsAndForgottenGoodsChangeTheCartAndItsTotals() {
        start("1001" to 2, "1002" to 1, forgotten = true)
        // Two minuses on the first row: 2 → 1 is a modify, and 1 → 0 deletes the row.
        driver.step("click:-")
        driver.step("click:-")
        assertTrue(backend.calls.toString(), "rest CartItemModify" in backend.calls && "rest CartItemDelete" in backend.calls)
        driver.step("scroll:ShoppingCartList")
        // Only 1002 remains: 249 plus 199 for delivery.
        shows(price(249.0 + 199))
        // The shown list is the one used, since other screens can hold a view with the same id.
        val forgotten = driver.views(driver.current.window.decorView).first { it.id == R.id.forgottenGoods && it.isShown } as RecyclerView
        forgotten.getChildAt(0).findViewById<View>(R.id.buttonPlus)!!.performClick()
        driver.settle()
        // still below the minimum order: the change's own answer gives the totals, with no error banner
        shows(price(249.0 + 59.50), price(249.0 + 59.50 + 199))
        // The snackbar check covers the error banner the comment above rules out.
        assertFalse(driver.views(driver.current.window.decorView).any { it.id == R.id.snackbar_text && it.isShown })
    }

    @Test
    fun clearingFromTheMenuShowsTheEmptyCart() {
        start("1001" to 2, "1002" to 1)
        menu(driver.app.getString(R.string.cart_menu_action_clear))
        // The confirmation is clicked by its button text.
        driver.step("click:Да, удалить всё")
        shows(driver.app.getString(R.string.cart_empty))
        assertTrue("rest CartItemClearAdd" in backend.calls)
    }

    @Test
    fun promocodeGivesItsDiscountOrTheBackendsErrorAndComesOffAgain() {
        // 4 × 249 + 6 × 89.90 = 996 + 539.40 = 1535.40.
        start("1002" to 4, "1001" to 6, login = true, promocode = true)
        driver.step("scroll:ShoppingCartList")
        driver.step("type:editPromoCode=NOPE")
        driver.step("click:buttonApply")
        // An unknown code shows the backend's error text.
        shows("Промокод «NOPE» не найден")
        driver.step("type:editPromoCode=SALE10")
        driver.step("click:buttonApply")
        // SALE10 takes 10%: 1535.40 × 0.1 = 153.54, leaving 1381.86, plus 199 for delivery.
        shows("-" + price(153.54), price(1381.86 + 199))
        driver.step("link:lentochka://promocode/FREEDELIVERY")
        // The FREEDELIVERY link replaces the code: the full 1535.40 is shown, and the line below
        // checks that no total with 199 added is.
        shows(price(1535.40))
        assertFalse(driver.texts().contains(price(1535.40 + 199)))
    }

    @Test
    fun discountComesOffTheGoodsBeforeTheFreeDeliveryThreshold() {
        // 13 × 249 = 3237, above 3000.
        start("1002" to 13, login = true, promocode = true) // 3237
        driver.step("scroll:ShoppingCartList")
        shows(price(3237.0))
        driver.step("type:editPromoCode=MINUS300")
        driver.step("click:buttonApply")
        // 3237 − 300 = 2937, now under 3000, so 199 for delivery is charged: the threshold is
        // measured after the discount.
        shows("-" + price(300.0), price(2937.0 + 199))
    }

    @Test
    fun cartOfALoggedInUserTakesADeliveryIntervalAndShowsItsDelivery() {
        start("1001" to 3, login = true)
        driver.step("scroll:ShoppingCartList")
        // The cart asks for the user's delivery intervals, looks up the answer and saves the
        // chosen interval into the cart.
        listOf("rest UserAddressDeliveryIntervalSearch", "rest ResponseLookup", "rest CartModify").forEach { assertTrue(it in backend.calls) }
        val cartUtils = UtkonosApplication.getApp().cartUtils
        // The cart saved in the backend carries the id of the interval the app holds.
        assertEquals(cartUtils.deliveryInterval.Id, cartUtils.cart.DeliveryIntervalId)
        // 3000 − 269.70 = 2730.30 still missing for free delivery.
        shows(price(199.0), "Add goods for ${price(3000 - 269.70)} more to get free delivery")
    }

    @Test
    fun orderIsEditedThroughTheCartAndACancelledEditLeavesItAsItWas() {
        start("1002" to 1, login = true)
        driver.step("link:lentochka://order/7001")
        driver.step("click:" + driver.app.getString(R.string.edit_order))
        driver.step("click:" + driver.app.getString(R.string.answer_yes)) // the cart is not empty: it is emptied first
        // With the order's goods loaded, the piece counter shows 27 more of the order's limit.
        shows("Молоко 3,2%, 1 л", "27 pcs more", driver.app.getString(R.string.button_cart_edit_order))
        assertTrue("the goods row is on screen", driver.visibleHeight(driver.find("ShoppingCartList")!!.findViewById<View>(R.id.textName)!!) > 0)
        driver.step("click:+")
        // Saving the edit updates the order and shows the order updated text.
        driver.step("click:buttonCreateOrder")
        shows(driver.app.getString(R.string.order_updated))
        driver.step("link:lentochka://order/7001")
        shows("за 3 шт.", price(528.20))
        driver.step("click:" + driver.app.getString(R.string.edit_order))
        driver.step("click:+")
        // Cancelling the edit clears the cart and puts back what it held; the order itself must
        // stay as it was saved.
        menu(driver.app.getString(R.string.edit_order_cancel))
        driver.step("click:" + driver.app.getString(R.string.answer_yes))
        assertTrue("rest CartItemClearAdd" in backend.calls)
        driver.step("link:lentochka://order/7001")
        // The order still shows the state saved earlier and can be edited again.
        shows("за 3 шт.", price(528.20), driver.app.getString(R.string.edit_order))
    }

    @Test
    fun anEditedOrderOverItsPieceLimitShowsTheExcessInRedAndCannotBeSaved() {
        start(login = true)
        driver.step("link:lentochka://order/7001")
        driver.step("click:" + driver.app.getString(R.string.edit_order))
        // 29 of 1001 plus the one 1003 make 30 pieces, so the counter shows 0 more.
        backend.changeCart("1001", 29) // with the 1003 the order holds the 30 pieces it may hold
        listOf("click:action_main", "click:action_cart").forEach(driver::step)
        shows("0 pcs more")
        // Exactly at the limit the order can still be saved.
        assertTrue(driver.find("buttonCreateOrder")!!.isEnabled)
        driver.step("click:+")
        // One more piece makes 31, one over the limit, shown as −1.
        shows("-1 pcs more")
        assertEquals(driver.app.getColor(R.color.styleLightRed), (driver.find("maxItemCount") as TextView).currentTextColor)
        // Over the limit the counter turns red and saving is disabled.
        assertFalse(driver.find("buttonCreateOrder")!!.isEnabled)
    }

    @Test
    fun goodsSoldByWeightStepByTheirNetWeightAndArePricedByTheKilogram() {
        start("1005" to 3) // 0.5 kg a step, 99 ₽ a kg
        // Three steps of 0.5 kg give 1.5 kg, and 1.5 × 99 = 148.50.
        shows(AppUtils.getNetWeight(1.5) + " кг", price(148.50))
        driver.step("click:+")
        // One more step gives 2.0 kg, and 2.0 × 99 = 198.
        shows(AppUtils.getNetWeight(2.0) + " кг", price(198.0))
    }

    @Test
    fun alcoholComesOutOfTheCartFromTheDeliveryDialog() {
        start("1401" to 2, "1002" to 4)
        // With alcohol in the cart, starting the order opens the alcohol delivery dialog instead
        // of checkout.
        driver.step("click:buttonCreateOrder")
        assertTrue(driver.fragments().toString(), "AlcoholDeliveryDialogFragment" in driver.fragments())
        driver.step("click:" + driver.app.getString(R.string.alcohol_delivery_remove))
        // Removing takes the alcohol out in one multi delete; the other goods stay.
        assertTrue("rest CartItemMultiDelete" in backend.calls)
        assertFalse(driver.texts().contains("Пиво светлое, 0,5 л"))
        shows("Сыр российский, 200 г")
    }

    @Test
    fun cartBecomesATemplateThatIsRenamedPutIntoTheCartAndDeleted() {
        start("1002" to 2, login = true)
        menu(driver.app.getString(R.string.cart_menu_action_save))
        driver.step("click:buttonSend")
        // Sending with no name sets the EditText's error to the enter-a-name text.
        assertEquals(driver.app.getString(R.string.enter_template_name),
            (driver.find("editTemplateNewName") as EditText).error?.toString())
        driver.step("type:editTemplateNewName=Ужин")
        driver.step("click:buttonSend")
        shows("Шаблон сохранён")
        // The template list holds the user's existing templates besides the one just saved.
        driver.step("link:lentochka://templates")
        shows("Завтрак", "Сырная тарелка")
        driver.step("scroll:listTemplates")
        driver.step("click:Ужин")
        shows("Ужин", "Сыр российский, 200 г")
        menu("Rename")
        driver.step("type:editTemplateNewName=Утро")
        driver.step("click:buttonSend")
        shows("Утро")
        menu("Buy")
        shows("Шаблон добавлен в корзину")
        menu("Delete")
        driver.step("click:" + driver.app.getString(R.string.answer_yes))
        shows("Шаблон удалён")
        listOf("rest CartTemplateModify", "rest CartFromTemplateAdd", "rest CartTemplateDelete").forEach { assertTrue(it in backend.calls) }
        driver.step("click:action_cart")
        // The cart kept its two of 1002, and buying the template added its two more: 4 × 249.
        shows("Сыр российский, 200 г", price(4 * 249.0))
    }
}
