/*
 * Covers the search tab: typed search with hints, paging, sorting and filters, category chips, the
 * empty state, the search link, the shopping-list search, splitting a query into several lines,
 * and the barcode scanner with its history. start() opens the search either from a link or by
 * clicking the tab, and always requires SearchFragment to be shown. goods() reads the adapter of
 * the last result list in the view tree, because a search opened from the tab can stand over
 * another one. Backend call names are matched whole or as substrings of backend.calls.
 */
package ru.torletor.lentochka.presentation.search

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.torletor.lentochka.R
import ru.torletor.lentochka.ScannerActivity
import ru.torletor.lentochka.TestUtkonosApplication.backend
import ru.torletor.lentochka.adapter.RVGoodsAdapter
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.start.AppDriver
import ru.torletor.tools.ToolsModule

/** The search tab: text search with hints, the shopping-list search, the barcode scanner and its history. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own driver.
     */
    private val driver = AppDriver()

    /** The goods of the top search screen's result list (a search opened over the tab's own stands over it). */
    private fun goods(): List<GoodsItem> = driver.views(driver.current.window.decorView)
        .last { it.id == R.id.search_results_list }.let { ((it as RecyclerView).adapter as RVGoodsAdapter).items }

    /**
     * With a link, the link itself must open the search; without one, the search tab is clicked.
     */
    private fun start(link: String = "") {
        ToolsModule.providePreferencesApi().setPassedAddressSelection(driver.app, true)
        driver.launch(link)
        if (link.isEmpty()) driver.step("click:action_search")
        assertTrue(driver.fragments().toString(), "SearchFragment" in driver.fragments())
    }

    /**
     * Logs in as the known user from the profile tab, by phone number and PIN.
     */
    private fun logIn() {
        driver.step("click:action_profile")
        driver.step("click:btnCabinetLoginRegister")
        driver.step("type:etRegistrationPhone=9991234567")
        driver.step("click:buttonRegister")
        driver.step("type:pinCodeEditText=8602")
    }

    private fun assertTexts(vararg texts: String) = assertTrue(driver.texts().toString(), driver.texts().containsAll(texts.toList()))

    @Test
    fun typedTextShowsHintsAndItsSearchPagesSortsAndFilters() {
        start()
        driver.step("type:fsv_search_input=сыры")
        // The call list is joined into one string, so the hint request is found as a substring of
        // a call name.
        assertTrue("SearchHintSearch" in backend.calls.joinToString())
        assertTrue(driver.texts().toString(), driver.texts().any { it.startsWith("Сыры") })
        driver.step("type:fsv_search_input=молоко")
        driver.step("ime:fsv_search_input")
        // The first page holds 30 goods; scrolling to the end loads the rest, 35 in all.
        assertEquals(30, goods().size)
        driver.step("scroll:search_results_list")
        assertEquals(35, goods().size)
        driver.step("click:buttonSort")
        driver.step("click:sortingViewButtonSortByPriceDesc")
        // After sorting by price descending, the dearest good comes first.
        assertEquals("189.00", goods().first().Price)
        driver.step("click:buttonFilter")
        driver.step("click:Бренд")
        driver.step("tap:Деревенское")
        driver.step("click:Done")
        driver.step("click:Apply")
        // The brand filter leaves 12 goods, and each of them has a property with the chosen brand
        // as its value.
        assertTrue(goods().joinToString { it.Name }, goods().size == 12 && goods().all { g -> g.PropertyList.any { it.Value == "Деревенское" } })
    }

    @Test
    fun aCategoryOfTheFoundGoodsNarrowsTheSearchAndNothingFoundShowsTheEmptyState() {
        start()
        driver.step("type:fsv_search_input=сыр")
        driver.step("ime:fsv_search_input")
        assertTrue(goods().joinToString { it.Name }, goods().any { it.Name == "Сыр российский, 200 г" })
        // The chip's own TextView is found by its text inside the subcategory list.
        val chip = driver.views(driver.find("subcategoriesRecyclerView")!!).first { it is TextView && it.text.toString() == "Сыры" }
        // The text itself does not take clicks, so the walk climbs through its parents to the
        // first view with a click listener.
        generateSequence(chip) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        driver.settle()
        assertTrue(goods().joinToString { it.Name }, goods().isNotEmpty() && goods().all { it.Name.startsWith("Сыр") })
        driver.step("type:fsv_search_input=ананас")
        driver.step("ime:fsv_search_input")
        // A query with no results shows the not-found view and an empty list.
        assertEquals(View.VISIBLE, driver.find("goods_not_found")!!.visibility)
        assertTrue(goods().isEmpty())
    }

    @Test
    fun searchLinkSearchesItsQuery() {
        start("lentochka://search?query=хлеб")
        // The query from the link is searched and finds one good.
        assertEquals(listOf("Хлеб бородинский, 400 г"), goods().map { it.Name })
    }

    @Test
    fun shoppingListSearchesEachLine() {
        start()
        driver.step("click:suggestionButtonMultiSearch")
        assertTrue(driver.fragments().toString(), "WishListFragment" in driver.fragments())
        driver.step("type:input=Молоко")
        // The first line is added with buttonAddItem; the second is still in the input when the
        // list is sent, and both are searched.
        driver.step("click:buttonAddItem")
        driver.step("type:input=Хлеб")
        driver.step("click:createOrderButton")
        assertTrue(driver.fragments().toString(), "SearchFragment" in driver.fragments())
        assertTrue("GoodsItemMultiSearch" in backend.calls.joinToString())
        // Each line's query and a good found for it appear among the texts.
        for (line in listOf("молоко", "хлеб", "Хлеб бородинский")) assertTrue(driver.texts().toString(), driver.texts().any { line in it })
    }

    @Test
    fun shortTextShowsPastSearchesAndLongerTextTheBackendsHints() {
        start()
        driver.step("type:fsv_search_input=хлеб")
        driver.step("ime:fsv_search_input")
        driver.step("type:fsv_search_input=хле")
        // Three letters show the past searches, so the search for "хлеб" just made appears.
        assertTexts("хлеб")
        driver.step("type:fsv_search_input=хлеб")
        // The full word shows the backend's hints, each with its count of goods.
        assertTexts("хлеб (1 good)", "Хлеб и выпечка (1 good)", "Хлеб бородинский, 400 г (1 good)")
    }

    @Test
    fun onlyACommaWithASpaceSplitsTheQueryIntoOneSearchPerLine() {
        start()
        driver.step("type:fsv_search_input=молоко,хлеб")
        driver.step("ime:fsv_search_input")
        // Without a space after the comma the text stays one query: a single search, with no multi
        // search.
        assertTrue(backend.calls.toString(), "rest GoodsItemSearch" in backend.calls && backend.calls.none { "MultiSearch" in it })
        driver.step("type:fsv_search_input=молоко, хлеб")
        driver.step("ime:fsv_search_input")
        // With ", " the query is split and searched as a multi search.
        assertTrue("rest GoodsItemMultiSearch" in backend.calls)
        // an empty field runs the last query again, split as before
        backend.calls.clear()
        listOf("type:fsv_search_input=", "ime:fsv_search_input").forEach(driver::step)
        assertTrue(backend.calls.toString(), "rest GoodsItemMultiSearch" in backend.calls)
    }

    @Test
    fun scannedCodesOpenTheirGoodOrLinkAndAreKeptInTheHistory() {
        // The camera permission is granted before the scanner opens.
        shadowOf(driver.app).grantPermissions("android.permission.CAMERA")
        start()
        logIn()
        driver.step("click:action_search")
        driver.step("click:suggestionButtonBarcodeSearch")
        // The scanner runs as its own activity.
        assertTrue(driver.current is ScannerActivity)
        driver.step("scan:4600000000042")
        assertTrue(driver.fragments().toString(), "GoodItemDetailsFragment" in driver.fragments())
        assertTexts("Яблоки голден, 1 кг")
        assertTrue("ScanHistoryAdd" in backend.calls.joinToString())

        driver.step("click:action_search")
        driver.step("click:suggestionButtonBarcodeSearch")
        driver.step("scan:1234")
        // A code that matches no good shows the null-results text.
        assertTexts(driver.app.getString(R.string.null_search_results))

        driver.step("click:suggestionButtonBarcodeSearch")
        // A code holding a link opens the good it names.
        driver.step("scan:https://shop.example/%7B%22action%22%3A%22item%22%2C%22value%22%3A%221002%22%7D")
        assertTrue(driver.fragments().toString(), "GoodItemDetailsFragment" in driver.fragments())
        assertTexts("Сыр российский, 200 г")

        driver.step("click:action_search")
        driver.step("click:suggestionButtonBarcodeSearch")
        driver.step("click:Scan history")
        assertTrue(driver.fragments().toString(), "ScanHistoryGoodsFragment" in driver.fragments())
        // The last matching view is used because earlier screens may still be in the tree.
        val history = driver.views(driver.current.window.decorView).last { it.id == R.id.gridViewCategory } as RecyclerView
        // Compared as a set, so the order of the history rows is not checked.
        assertEquals(setOf("Яблоки голден, 1 кг", "Хлеб бородинский, 400 г", "Молоко 3,2%, 1 л"), (history.adapter as RVGoodsAdapter).items.map { it.Name }.toSet())
    }
}
