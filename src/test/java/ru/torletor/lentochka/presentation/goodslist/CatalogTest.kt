/*
 * Each test opens the catalog, reaches the dairy goods list through the all-goods entry or another
 * category, and reads the list adapter's GoodsItem objects. It drives paging, sorting, filters and
 * category switches through AppDriver steps and checks names, prices, list sizes and recorded
 * backend calls. The system property set before the class turns on the all-goods entry; without
 * it, openDairy's check for that entry fails.
 */
package ru.torletor.lentochka.presentation.goodslist

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.math.BigDecimal
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.torletor.lentochka.R
import ru.torletor.lentochka.TestUtkonosApplication.backend
import ru.torletor.lentochka.adapter.RVGoodsAdapter
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.start.AppDriver
import ru.torletor.tools.ToolsModule

/** The catalog tab: the category tree, a category's goods list (paging, sub-categories, sorting, filters) and
 *  the alternatives of an absent good. Runs with the remote flag of the "all goods" item on. */
@RunWith(RobolectricTestRunner::class)
class CatalogTest {

    companion object {
        /**
         * The flag is given as key=value in the same system property form used by the other
         * catalog tests.
         */
        @BeforeClass @JvmStatic fun allGoodsOn() { System.setProperty("app.remoteConfig", "is_all_goods_enabled_andr_135=true") }
        @AfterClass @JvmStatic fun allGoodsOff() { System.clearProperty("app.remoteConfig") }
    }

    private val driver = AppDriver()

    /**
     * The list is looked up by its id name, and its adapter is cast to RVGoodsAdapter to read the
     * items the list holds.
     */
    private fun goods(list: String = "gridViewActionGoods"): List<GoodsItem> = ((driver.find(list) as RecyclerView).adapter as RVGoodsAdapter).items

    private fun names(list: String = "gridViewActionGoods") = goods(list).map { it.Name }

    /** A click on the row showing [text] inside the view [container] (the catalog tab below shows the same names). */
    private fun clickIn(container: String, text: String) {
        // Only TextViews inside the container with exactly this text match; first() throws if none
        // does.
        val view = driver.views(driver.find(container)!!).first { it is TextView && it.text.toString() == text }
        // The click goes to the first ancestor with a listener, since the row and not its text
        // view may hold the listener.
        generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        driver.settle()
    }

    /** Catalog tab -> dairy -> its "all goods" item. */
    private fun openDairy() {
        ToolsModule.providePreferencesApi().setPassedAddressSelection(driver.app, true)
        driver.launch()
        driver.step("click:action_catalog")
        driver.step("click:Молочные продукты")
        // The all-goods title comes from the string resource, so the check holds whatever that
        // string's text is.
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("Молоко", "Сыры", driver.app.getString(R.string.category_all_goods))))
        driver.step("click:" + driver.app.getString(R.string.category_all_goods))
        assertTrue(driver.fragments().toString(), "GoodsFragment" in driver.fragments())
    }

    @Test
    fun allGoodsOfACategoryListTheGoodsOfItsSubCategories() {
        openDairy()
        assertTrue(names().toString(), names().containsAll(listOf("Молоко 3,2%, 1 л", "Сыр российский, 200 г")))
    }

    @Test
    fun goodsListPagesToItsLastPageSortsAndFiltersTogether() {
        openDairy()
        // The first page holds 30 goods; one scroll brings the list to 37, so the second page has
        // 7.
        assertEquals(30, goods().size)
        driver.step("scroll:gridViewActionGoods")
        assertEquals(37, goods().size)
        // The calls are cleared so the check below sees only what the next scroll sent.
        backend.calls.clear()
        driver.step("scroll:gridViewActionGoods")
        // A further scroll at 37 goods must send no goods search.
        assertTrue("no page after the last", backend.calls.none { "GoodsItemSearch" in it })

        driver.step("click:buttonSort")
        driver.step("click:sortingViewButtonSortByPriceAsc")
        // Prices are compared as BigDecimal so the order check is numeric, not by string.
        val prices = goods().map { BigDecimal(it.Price) }
        assertEquals(prices.sorted(), prices)
        assertEquals("69.00", goods().first().Price)

        driver.step("click:buttonFilter")
        driver.step("click:Бренд")
        driver.step("tap:Луговое")
        driver.step("click:Done")
        driver.step("click:Apply")
        // The brand filter leaves 11 Lugovoe goods, and the check below shows the price sort still
        // holds after filtering.
        assertEquals(11, goods().size)
        assertTrue(names().toString(), names().all { "Луговое" in it })
        val filtered = goods().map { BigDecimal(it.Price) }
        assertEquals(filtered.sorted(), filtered)
    }

    @Test
    fun subCategoryStripNarrowsTheListAndTopCategoriesSwitchToASibling() {
        openDairy()
        clickIn("subcategoriesRecyclerView", "Сыры")
        // Each check needs a non-empty list, since all() on an empty list is true.
        assertTrue(names().toString(), names().isNotEmpty() && names().all { it.startsWith("Сыр") })
        driver.step("back")
        driver.step("click:Молоко")
        driver.step("click:toolbar_arrow_down")
        assertTrue(driver.fragments().toString(), "TopCategoriesFragment" in driver.fragments())
        clickIn("top_categories_list", "Сыры")
        assertTrue(driver.fragments().toString(), "GoodsFragment" in driver.fragments())
        assertTrue(names().toString(), names().isNotEmpty() && names().all { it.startsWith("Сыр") })
    }

    @Test
    fun anAbsentGoodOffersItsAlternatives() {
        ToolsModule.providePreferencesApi().setPassedAddressSelection(driver.app, true)
        // This test launches straight into the deep link of good 1100, not through the catalog.
        driver.launch("lentochka://item/1100")
        driver.step("click:buttonCreatePreorder")
        assertTrue(driver.fragments().toString(), "AlternativeGoodsFragment" in driver.fragments())
        // Several views can carry R.id.list, so the last one found in the window is taken as the
        // alternatives list.
        val list = driver.views(driver.current.window.decorView).last { it.id == R.id.list } as RecyclerView
        assertEquals(listOf("Молоко 3,2%, 1 л", "Молоко Луговое 1,5%, 0,9 л"), (list.adapter as RVGoodsAdapter).items.map { it.Name })
        // A positive height shows the alternatives list is laid out on screen, not only filled.
        assertTrue("the list is laid out on screen", driver.visibleHeight(list) > 0)
    }
}
