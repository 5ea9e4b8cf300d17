/*
 * Drives the home page through AppDriver under Robolectric, as a guest or as the known user, and
 * checks what it shows and the calls recorded in backend.calls. Most tests begin with start(),
 * which marks the address selection passed so launch lands on the home page, and closes the
 * full-screen promo if it appears, since that dialog would stand over every later step. String
 * steps such as "click:", "link:" and "back" go to driver.step one at a time and in order. Each
 * test builds its own driver, so the screens, badge and calls it checks come from its own steps.
 */
package ru.torletor.lentochka.presentation.mainpage

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.torletor.R
import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.Links
import ru.torletor.lentochka.TestUtkonosApplication.backend
import ru.torletor.start.AppDriver
import ru.torletor.tools.ToolsModule

@RunWith(RobolectricTestRunner::class)
class HomePageTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own driver.
     */
    private val driver = AppDriver()

    /** A returning user on the home page, the full-screen promo closed. */
    private fun start(link: String = "") {
        // Set before launch so the app skips the address selection and opens on the home page.
        ToolsModule.providePreferencesApi().setPassedAddressSelection(driver.app, true)
        driver.launch(link)
        // The promo appears only on some launches, so it is closed only when it is present; if it
        // were left open, later clicks would land on the dialog.
        if ("FullScreenDialogFragment" in driver.fragments()) driver.step("click:close")
    }

    private fun assertShows(fragment: String, vararg texts: String) {
        assertTrue(driver.fragments().toString(), fragment in driver.fragments())
        assertTrue(driver.texts().toString(), driver.texts().containsAll(texts.toList()))
    }

    /**
     * The !! makes an id missing from the current activity fail the test, instead of being read as
     * a hidden section.
     */
    private fun shown(id: Int) = driver.current.findViewById<View>(id)!!.isShown

    /**
     * Read from the current activity on each use, so it follows tab switches and relaunches; it
     * holds the count of cart positions, e.g. "2".
     */
    private val badge get() = driver.current.findViewById<TextView>(R.id.cart_badge)!!.text.toString()

    /**
     * The home tab is opened again after the login so that the sections depending on the user are
     * read for that user.
     */
    private fun logIn() {
        driver.logIn()
        driver.step("click:action_main")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun homePageShowsTheSectionsTheBackendFills() {
        start()
        assertShows("MainPageFragment", "Молоко 3,2%, 1 л", "Сыр российский, 200 г")
        // the promo action's page of the carousel holds its banner and its texts
        assertTrue(driver.visibleHeight("textActionTimeStart") > 0)
        for (id in listOf(R.id.ourOfferLayout, R.id.trendGoodsLayout, R.id.promoactionsLayout, R.id.exclusiveGoodsCarousel,
            R.id.favoriteBrandsLayout, R.id.noveltiesLayout)) assertTrue(driver.app.resources.getResourceEntryName(id), shown(id))
        // a guest has no active orders: the section stays hidden; the known user's orders under way show
        assertFalse(shown(R.id.activeOrdersLayout))
        logIn()
        assertTrue(shown(R.id.activeOrdersLayout))
        assertShows("MainPageFragment", "Доставлен в точку выдачи", "Оформлен")
    }

    @Test
    fun fullScreenPromoShowsOnceAndItsButtonOpensItsLink() {
        ToolsModule.providePreferencesApi().setPassedAddressSelection(driver.app, true)
        driver.launch()
        assertShows("FullScreenDialogFragment", "Скидки на молочное", "Смотреть акцию")
        // The dialog marks itself watched when it is shown; the relaunch below relies on this to
        // find no dialog.
        assertTrue(backend.calls.toString(), "jrpc fullscreenMarkWatched" in backend.calls)
        driver.step("click:Смотреть акцию")
        assertShows("ActionDetailsFragment", "Скидки на молочное")
        // A second launch on the same driver: a promo already marked watched is not offered again.
        driver.launch()
        assertFalse("FullScreenDialogFragment" in driver.fragments())
    }

    @Test
    fun heartLikesADiscountedGood() {
        start()
        // Looked up again on each call because the relaunch builds new views; it is the heart on
        // the first row of the our-offer list.
        fun heart() = driver.current.findViewById<RecyclerView>(R.id.listOurOffer)!!.getChildAt(0).findViewById<ImageView>(R.id.buttonPersonalDiscount)!!
        heart().performClick()
        driver.settle()
        assertTrue(backend.calls.toString(), "rest likedItemAdd" in backend.calls)
        // Relaunched so that the heart's state comes from what the backend returns, not from the
        // view that was clicked.
        driver.launch()
        if ("FullScreenDialogFragment" in driver.fragments()) driver.step("click:close")
        // createdFromResId shows which drawable resource the heart was built from; after the like
        // it must be the active icon.
        assertEquals(R.drawable.ic_icon_personal_discount_active, shadowOf(heart().drawable).createdFromResId)
        heart().performClick()
        driver.settle()
        assertTrue("rest likedItemDelete" in backend.calls)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun promoActionsListDetailsParticipationAndOurOffers() {
        start()
        logIn()
        driver.step("click:buttonShowAllPromoActions")
        assertShows("AllPromoActionsFragment")
        // The promo actions screen lists four actions.
        assertEquals(4, driver.current.findViewById<RecyclerView>(R.id.promoActionsView)!!.adapter!!.itemCount)
        // a row shows both its time left and its period
        assertTrue(driver.texts().toString(), driver.texts().any { it.startsWith("Осталось: ") } && driver.texts().any { it.startsWith("Период ") })
        driver.step("click:imageActionBanner")
        assertShows("ActionDetailsFragment", "Скидки на молочное", "Молоко 3,2%, 1 л", "Молоко", "Сыры")
        driver.step("click:buttonParticipate")
        assertTrue(backend.calls.toString(), "rest PromoactionParticipate" in backend.calls)
        assertFalse(shown(R.id.buttonParticipate))
        // Several toolbars can sit in the view tree; the shown one that carries the rules item
        // belongs to the action details, and its menu action is fired directly.
        driver.views(driver.current.window.decorView).filterIsInstance<Toolbar>().first { it.isShown && it.menu.findItem(R.id.rules_action) != null }
            .menu.performIdentifierAction(R.id.rules_action, 0)
        driver.settle()
        assertShows("ActionRulesFragment", "Скидка действует на молочные продукты из списка акции до конца срока акции.")
        assertTrue(driver.visibleHeight("Rules of the promo action") > 0)
        driver.step("back")
        // A deep link opens another action by its id without going through the list.
        driver.step("link:lentochka://action/502")
        assertShows("ActionDetailsFragment", "Фрукты недели")
        driver.step("back")
        driver.step("click:buttonShowOurOffers")
        assertShows("ActionDetailsFragment", "Наши предложения")
    }

    @Test
    fun productSetGoesToTheCartWhole() {
        // The link opens the product sets screen at launch; prices go through AppUtils.getPrice so
        // they match the screen's own formatting.
        start("lentochka://promoactionset/503")
        assertShows("ProductSetsActionFragment", "Завтрак с молоком", "Фруктовый завтрак",
            AppUtils.getPrice(149.40, ""), AppUtils.getPrice(228.00, ""))
        driver.step("click:buttonAddToCart")
        assertTrue(backend.calls.toString(), "rest cartSetAdd" in backend.calls)
        // A single add of the set leaves "2" on the badge: the set's goods go into the cart as two
        // positions.
        assertEquals("2", badge)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text laid out as on a device: the rows' heights come from their texts
    fun trendNoveltyAndExclusiveListsShowTheirGoodsRowsWithPlusAndMinus() {
        start()
        // Each triple gives the home button, the screen it should open and the names that screen
        // must show; on each screen one "+" is clicked before going back.
        for ((button, screen, names) in listOf(Triple("buttonShowAllTrendGoods", "HitFragment", arrayOf("Молоко 3,2%, 1 л", "Яблоки голден, 1 кг")),
            Triple("buttonShowAllNovelties", "NoveltyFragment", arrayOf("Сыр российский, 200 г", "Хлеб бородинский, 400 г")),
            Triple("btnShowAllExclusiveGoods", "ExclusiveGoodsFragment", arrayOf("Сыр российский, 200 г", "Яблоки голден, 1 кг")))) {
            driver.step("click:$button")
            assertShows(screen, *names)
            driver.step("click:+")
            driver.step("back")
        }
        driver.step("click:btnShowAllExclusiveGoods")
        driver.step("click:-")
        // Three pluses and the one minus make four CartItemModify calls; since the badge counts
        // positions, "2" means the pluses touched two distinct goods and the minus removed none of
        // them.
        assertEquals(4, backend.calls.count { it == "rest CartItemModify" })
        assertEquals("2", badge)
    }

    @Test
    fun docLinkOpensItsPageAndFastDeliveryItsLanding() {
        start("lentochka://doc/info/b2c/about-shop")
        assertTrue(driver.fragments().toString(), "WebViewFragment" in driver.fragments())
        val web = driver.views(driver.current.window.decorView).filterIsInstance<WebView>().single { it.isShown }
        // The WebView loads the link's path appended to the production API base.
        assertEquals(Links.PRODUCTION_API + "/info/b2c/about-shop", shadowOf(web).lastLoadedUrl)
        driver.step("link:lentochka://bannerRoute/fast_delivery")
        assertTrue(driver.fragments().toString(), "LandingDeliveryOneDayFragment" in driver.fragments())
    }

    @Test
    fun recipeIngredientsGoToTheCart() {
        start()
        driver.step("click:buttonRecipe")
        assertShows("RecipesFragment", "Бутерброды с сыром", "Банановая каша", "Фруктовый салат")
        driver.step("click:Бутерброды с сыром")
        assertShows("RecipeDetailsFragment", "Бутерброды с сыром", "Хлеб бородинский", "4 ломтика")
        driver.step("click:buttonBuyIngredients")
        // The buy screen caps the ingredients with an "At most 40 шт" limit.
        assertShows("RecipeBuyFragment", "Ingredients", "At most 40 шт")
        driver.step("click:buttonAddToCartIngredients")
        assertTrue(backend.calls.toString(), "rest CartChangeRecipe" in backend.calls)
        // After the recipe's ingredients are added, the badge counts three positions.
        assertEquals("3", badge)
    }
}
