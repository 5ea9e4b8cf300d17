package ru.torletor.lentochka.presentation.good

import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.TestUtkonosApplication.backend
import ru.torletor.lentochka.adapter.RVGoodsAdapter
import ru.torletor.start.AppDriver
import ru.torletor.tools.ToolsModule

/** The product card: what it shows, comments and ratings, cart buttons, the age check, back-in-stock alerts and
 *  preorders. */
@RunWith(RobolectricTestRunner::class)
class ProductTest {

    private val driver = AppDriver()

    /**
     * An empty phone means the test stays a guest; otherwise the phone and code go through the
     * registration screen.
     */
    private fun start(phone: String = "", code: String = "") {
        ToolsModule.providePreferencesApi().setPassedAddressSelection(driver.app, true)
        driver.launch()
        if (phone.isEmpty()) return
        driver.step("click:action_profile")
        driver.step("click:btnCabinetLoginRegister")
        driver.step("type:etRegistrationPhone=$phone")
        driver.step("click:buttonRegister")
        driver.step("type:pinCodeEditText=$code")
    }

    /**
     * The id goes straight into the deep link, so one helper opens any good.
     */
    private fun open(id: String) = driver.step("link:lentochka://item/$id")

    private fun assertTexts(vararg texts: String) = assertTrue(driver.texts().toString(), driver.texts().containsAll(texts.toList()))

    private fun shown(fragment: String) = fragment in driver.fragments()

    @Test
    fun cardShowsTheGoodItsPropertiesSimilarGoodsAndComments() {
        start()
        open("1101")
        assertTrue(driver.fragments().toString(), shown("GoodItemDetailsFragment"))
        // The texts expected include the article 1101 and the review count.
        assertTexts("Молоко Луговое 1,5%, 0,9 л", "Пастеризованное молоко.", "1101", "(2 reviews)")
        // A positive visible height shows the name and price per unit are actually laid out, not
        // just present.
        listOf("textName", "textPricePerUnit").forEach { assertTrue(it, driver.visibleHeight(it) > 0) }
        val similar = (driver.find("forgottenGoods") as RecyclerView).adapter as RVGoodsAdapter
        assertTrue(similar.items.joinToString { it.Name }, similar.items.any { it.Name == "Молоко 3,2%, 1 л" })
        assertTrue(backend.calls.containsAll(listOf("rest GoodsItemSearchByid", "rest GoodsItemCarousel")))
    }

    @Test
    fun commentsAreLikedWrittenAndRatedAndTheCardFollows() {
        start("9991234567", "8602")
        open("1101")
        driver.step("click:buttonSeeMore")
        assertTrue(driver.fragments().toString(), shown("GoodCommentsFragment"))
        driver.step("click:buttonRateUp")
        assertTrue("rest CommentRate" in backend.calls)
        driver.step("click:buttonWriteComment")
        driver.step("click:buttonSend")
        // Sending an empty comment must show the error text and not post anything.
        assertTexts("Комментарий не может быть пустым")
        driver.step("type:textComments=Беру каждую неделю")
        driver.step("tap:ratingBarSet")
        driver.step("click:buttonSend")
        // A single send with text and a rating records both a comment call and a rating call.
        assertTrue(backend.calls.containsAll(listOf("rest CommentAdd", "rest RatingAdd")))
        assertTexts("Беру каждую неделю")
    }

    @Test
    fun plusAndMinusOnTheCardChangeTheCart() {
        start()
        open("1001")
        driver.step("click:buttonAddToCartNew")
        assertTrue("rest CartItemModify" in backend.calls)
        driver.step("click:buttonPlus")
        driver.step("click:buttonPlus")
        // The add button puts in 1 and two plus taps make 3.
        assertEquals("3", (driver.find("textCount") as android.widget.TextView).text.toString())
        driver.step("click:buttonMinus")
        // each step ends once the app's own delayed calls came in: the card read again after a change undid no tap
        assertEquals("2", (driver.find("textCount") as android.widget.TextView).text.toString())
        // After the minus tap there are 2 items, and 2 × 89.90 gives 179.80 ₽.
        assertTexts("179.80 ₽")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text laid out as on a device: the dialog's heights come from its texts
    fun anAdultGoodAsksTheAgeOnceAndRefusingLeavesIt() {
        start()
        open("1401")
        assertTrue(driver.fragments().toString(), shown("AreYouAdultDialogFragment"))
        assertTrue(driver.texts().toString(), driver.texts().any { "18 or older" in it } && driver.visibleHeight("textMessage") > 0)
        driver.step("click:buttonCancel")
        // Refusing leaves the card closed and the adult flag false, so the next open asks again.
        assertFalse(shown("GoodItemDetailsFragment"))
        assertFalse(AppUtils.isConfirmedAdult())
        open("1401")
        driver.step("click:buttonConfirm")
        assertTrue(AppUtils.isConfirmedAdult())
        driver.step("click:buttonAddToCartNew")
        assertTrue("rest CartItemModify" in backend.calls)
        open("1402")
        // Good 1402 opens without the dialog because the confirmation from 1401 is kept.
        assertFalse("remembered", shown("AreYouAdultDialogFragment"))
    }

    @Test
    fun anAbsentGoodIsSubscribedToAndAnEmailAlertWithoutAnAddressIsRefused() {
        start("9001112233", "3745")
        open("1006")
        driver.step("click:buttonCreatePreorder")
        assertTrue(driver.fragments().toString(), shown("CreateNotificationFragment"))
        driver.step("tap:emailSwitch")
        driver.step("click:buttonSend")
        // With the email switch on and no email in the profile, sending is refused with this text.
        assertTexts("Укажите e-mail в профиле, чтобы получать уведомления")
        driver.step("tap:emailSwitch")
        driver.step("tap:smsSwitch")
        // The calls are cleared so the next check sees only what the second send recorded.
        backend.calls.clear()
        driver.step("click:buttonSend")
        assertTrue("rest GoodsStockSubscribe" in backend.calls)
        // After a successful subscription the notification screen closes.
        assertFalse(shown("CreateNotificationFragment"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPreorderGoodIsPreordered() {
        start("9991234567", "8602")
        open("1201")
        driver.step("click:buttonCreatePreorder")
        assertTrue(driver.fragments().toString(), shown("PreorderFragment"))
        assertTrue(driver.visibleHeight("textDeliveryDate") > 0)
        driver.step("click:buttonSend")
        assertTrue("rest PreorderCreate" in backend.calls)
        assertTexts("Спасибо, ваш предзаказ принят")
    }
}
