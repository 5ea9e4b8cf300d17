/*
 * These tests find a goods card by its exact name text, walk up to the nearest heart button in
 * that card, click it and let the app settle. They then check the heart's drawable, the recorded
 * backend calls and the names in the favorites list adapter. Fragments are searched through nested
 * child managers, so screens hosted inside other fragments are found too.
 */
package ru.torletor.lentochka.presentation.favorites

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.torletor.R
import ru.torletor.for_customers.online_store.authorization.AuthorizationActivity
import ru.torletor.lentochka.TestUtkonosApplication.backend
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.adapter.RVGoodsAdapter
import ru.torletor.start.AppDriver
import ru.torletor.tools.ToolsModule

/** Favorites of the known user (two seeded: the cheese and the Lugovoe milk): the heart on goods cards, the list, its sorting. */
@RunWith(RobolectricTestRunner::class)
class FavoritesTest {

    private val driver = AppDriver()
    private val milk = "Молоко 3,2%, 1 л"
    private val cheese = "Сыр российский, 200 г"
    private val lugovoe = "Молоко Луговое 1,5%, 0,9 л"
    /**
     * These steps log in with a phone number and PIN once a guest has been sent to
     * AuthorizationActivity.
     */
    private val logIn = listOf("type:etRegistrationPhone=9991234567", "click:buttonRegister", "type:pinCodeEditText=8602")

    private fun start() {
        ToolsModule.providePreferencesApi().setPassedAddressSelection(driver.app, true)
        backend.setReturningUser(true)
        driver.launch()
    }

    /** The heart in the card (or screen) that shows [name] in the fragment [screen]. */
    private fun heart(screen: String, name: String): ImageView {
        // Only shown TextViews whose text equals the name exactly are matched, and first() throws
        // if there is none.
        val text = driver.views(view(screen)).first { it.isShown && it is android.widget.TextView && it.text.toString() == name }
        // findViewById searches a view and its descendants, so the first ancestor that contains a
        // heart yields the heart of the nearest card; firstNotNullOf throws if the root is reached
        // without one.
        return generateSequence(text) { it.parent as? View }.firstNotNullOf { it.findViewById<ImageView>(R.id.buttonAddToFavorite) }
    }

    /**
     * The first visible fragment with that simple class name is taken, and requireView throws if
     * it has no view.
     */
    private fun view(screen: String): View = fragments((driver.current as FragmentActivity).supportFragmentManager.fragments)
        .first { it.isVisible && it.javaClass.simpleName == screen }.requireView()

    /**
     * The list is depth-first: each fragment comes before its child fragments.
     */
    private fun fragments(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + fragments(it.childFragmentManager.fragments) }

    /**
     * The heart counts as active only when its drawable shares its constant state with the active
     * heart resource.
     */
    private val ImageView.active get() = drawable.constantState == ContextCompat.getDrawable(driver.app, R.drawable.ic_bold_fav_new_active)!!.constantState

    private fun toggle(heart: ImageView) {
        heart.performClick()
        // Settling after the click lets the backend call and the redraw finish before the next
        // assertion.
        driver.settle()
    }

    /** The names of the goods that the favorites list holds, in order. */
    private fun listed() = ((driver.find("rvFavoritesNoCategoryGoods") as RecyclerView).adapter as RVGoodsAdapter).items.map { it.Name }

    @Test
    fun heartOnTheHomePageAGoodsListAndTheProductCardTogglesTheFavoriteThatEveryScreenShows() {
        start()
        driver.logIn()
        driver.step("click:action_main")
        assertFalse(heart("MainPageFragment", milk).active)
        toggle(heart("MainPageFragment", milk))
        assertTrue(backend.calls.toString(), "rest FavoriteItemAdd" in backend.calls)
        assertTrue(heart("MainPageFragment", milk).active)
        listOf("click:action_catalog", "click:Молочные продукты", "click:Молоко").forEach(driver::step)
        assertTrue(heart("GoodsFragment", milk).active)
        driver.step("click:$milk")
        val card = view("GoodItemDetailsFragment").findViewById<ImageView>(R.id.buttonAddToFavorite)!!
        assertTrue(card.active)
        toggle(card)
        assertTrue(backend.calls.toString(), "rest FavoriteItemDelete" in backend.calls)
        assertFalse(card.active)
        listOf("click:action_profile", "click:Favorites").forEach(driver::step)
        // Milk was added and then removed again, so only the two seeded goods remain.
        assertEquals(listOf(cheese, lugovoe), listed())
    }

    @Test
    fun guestIsAskedToLogInThenTheFavoritesListIsSortedAndARemovedOneDropsOut() {
        start()
        driver.step("click:buttonFavorites")
        assertTrue(driver.current is AuthorizationActivity)
        logIn.forEach(driver::step)
        assertTrue(driver.fragments().toString(), "FavoritesNoCategoryGoodsFragment" in driver.fragments())
        assertEquals(listOf(cheese, lugovoe), listed())
        driver.step("click:buttonSort")
        driver.step("click:sortingViewButtonSortByPriceAsc")
        // Ascending price puts the Lugovoe milk before the cheese.
        assertEquals(listOf(lugovoe, cheese), listed())
        toggle(heart("FavoritesNoCategoryGoodsFragment", lugovoe))
        assertEquals(listOf(cheese), listed())
        // the app's process-wide list of favorites without a category follows the removal
        assertEquals(listOf("1002"), UtkonosApplication.getApp().FavoriteGoodsItemNoCategoryList.GoodsItemList.map { it.Id })
    }
}
