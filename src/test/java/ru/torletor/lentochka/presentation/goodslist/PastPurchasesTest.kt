package ru.torletor.lentochka.presentation.goodslist

import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.torletor.lentochka.adapter.RVGoodsAdapter
import ru.torletor.lentochka.TestUtkonosApplication.backend
import ru.torletor.start.AppDriver
import ru.torletor.tools.ToolsModule

/** Past purchases of the known user: the goods of the two orders seeded for him; one swiped away. */
@RunWith(RobolectricTestRunner::class)
class PastPurchasesTest {

    private val driver = AppDriver()

    private fun listed() = ((driver.find("list") as RecyclerView).adapter as RVGoodsAdapter).items.map { it.Name }

    @Test
    fun pastPurchasesListTheLatestOrdersGoodsFirstAndASwipedOneLeavesTheList() {
        ToolsModule.providePreferencesApi().setPassedAddressSelection(driver.app, true)
        backend.setReturningUser(true)
        driver.launch()
        // a guest is asked to log in, then the list opens
        listOf("click:buttonPastPurchase", "type:etRegistrationPhone=9991234567", "click:buttonRegister", "type:pinCodeEditText=8602").forEach(driver::step)
        assertTrue(driver.fragments().toString(), "PastGoodsFragment" in driver.fragments())
        // the order of 16 March first (bananas, milk, Lugovoe milk), then the goods of 2 March not bought since
        val bought = listOf("Бананы, 1 кг", "Молоко 3,2%, 1 л", "Молоко Луговое 1,5%, 0,9 л", "Хлеб бородинский, 400 г", "Яблоки голден, 1 кг")
        assertEquals(bought, listed())
        driver.step("swipe:Бананы, 1 кг")
        assertTrue(backend.calls.toString(), "rest GoodsPastDelete" in backend.calls)
        // the list shows one row less
        assertEquals(bought.size - 1, (driver.find("list") as RecyclerView).adapter!!.itemCount)
        // the profile menu's entry lists them anew without it
        listOf("back", "click:action_profile", "click:Past purchases").forEach(driver::step)
        assertEquals(bought.drop(1), listed())
    }
}
