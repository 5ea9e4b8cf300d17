/*
 * Each test starts the app with address selection marked as passed, optionally logs in, and drives
 * it through AppDriver step strings such as "click:", "scroll:", "type:", "scan:" and "link:". It
 * then checks the fragment class names, the texts on screen and the call names recorded in the
 * shared backend's calls list. The class-level hooks set the remote config system property before
 * any test and clear it after all of them.
 */
package ru.torletor.lentochka.fragment.info

import androidx.recyclerview.widget.RecyclerView
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.torletor.lentochka.TestUtkonosApplication.backend
import ru.torletor.start.AppDriver
import ru.torletor.tools.ToolsModule

/** Messages, information and support: personal messages, news by a scanned code, FAQ, delivery info, contact us,
 *  chat. Runs with the remote flags of contact us and chat on. */
@RunWith(RobolectricTestRunner::class)
class InfoTest {

    companion object {
        /**
         * The value is a comma-separated list of key=value pairs, and it is set before any driver
         * in this class launches the app.
         */
        @BeforeClass @JvmStatic fun flagsOn() { System.setProperty("app.remoteConfig", "is_contact_us_enabled=true,is_chat_enabled=true") }
        /**
         * The property is cleared after the class so these flags do not reach later test classes
         * in the same JVM.
         */
        @AfterClass @JvmStatic fun flagsOff() { System.clearProperty("app.remoteConfig") }
    }

    /**
     * JUnit makes a new instance for each test method, so each test gets its own driver.
     */
    private val driver = AppDriver()

    private fun start(logIn: Boolean) {
        // The preference is written before launch, so the app starts with address selection
        // already marked as passed.
        ToolsModule.providePreferencesApi().setPassedAddressSelection(driver.app, true)
        driver.launch()
        if (logIn) driver.logIn()
    }

    private fun assertShows(fragment: String, vararg texts: String) {
        // The failure messages carry the current fragment list or text list, so a failed check
        // shows what was on screen; the texts may appear in any order.
        assertTrue(driver.fragments().toString(), fragment in driver.fragments())
        assertTrue(driver.texts().toString(), driver.texts().containsAll(texts.toList()))
    }

    @Test
    fun faqShowsQuestionsAnswersAndSubPages() {
        start(logIn = false)
        driver.step("click:action_profile")
        driver.step("click:faq")
        assertShows("FaqFragment", "ЗАКАЗ", "Как оформить заказ?", "ОПЛАТА", "Бонусы и промокоды")
        driver.step("click:Бонусы и промокоды")
        assertShows("FaqFragment", "Бонусы и промокоды", "ПРОМОКОДЫ", "Где ввести промокод?")
    }

    @Test
    fun messagesShowTheThreadsAndReadingThemClearsTheUnreadCount() {
        start(logIn = true)
        driver.step("scroll:menu")
        // The unread count of 2 shows in the menu before the messages are opened; the check after
        // going back expects it gone.
        assertTrue(driver.texts().toString(), "2" in driver.texts())
        driver.step("click:Messages")
        // five messages, two of them replies in the first thread: three threads
        assertShows("AdminMessagesFragment", "Здравствуйте, Иван! Дарим промокод SPRING10 на скидку 10% на следующий заказ.",
            "Спасибо, воспользуюсь!", "Рады помочь. Промокод действует до конца месяца.")
        // The adapter holds one item per thread, so five messages give three items.
        assertEquals(3, (driver.find("adminMessagesList") as RecyclerView).adapter!!.itemCount)
        assertTrue(backend.calls.toString(), "jrpc MessageRead" in backend.calls)
        driver.step("back")
        driver.step("scroll:menu")
        // the menu's and the tab's unread badges are gone
        assertShows("AuthorizedUserProfileFragment", "Messages")
        assertFalse(driver.texts().toString(), "2" in driver.texts())
    }

    @Test
    fun writeUsAsksForTheTextThenSendsTheMessage() {
        start(logIn = true)
        driver.step("click:Contact us")
        driver.step("click:btnWriteUs")
        driver.step("click:spinnerFeedbackReason")
        driver.step("click:radioButtonSuggest")
        driver.step("click:btnFeedbackSend")
        assertShows("WriteUsFragment", "Введите текст сообщения")
        driver.step("type:etFeedbackComment=Добавьте козье молоко")
        driver.step("tap:switchFeedbackTerms")
        driver.step("click:btnFeedbackSend")
        assertShows("WriteUsFragment", "Отзыв отправлен")
    }

    @Test
    fun scannedNewsCodeOpensTheNewsAndMarksItRead() {
        start(logIn = true)
        // Camera permission is granted on the application shadow before the barcode button is
        // pressed.
        shadowOf(driver.app).grantPermissions("android.permission.CAMERA")
        driver.step("click:action_search")
        driver.step("click:suggestionButtonBarcodeSearch")
        driver.step("scan:https://shop.example/%7B%22action%22:%22news%22,%22value%22:%22402%22%7D")
        assertShows("NewsMessageDetailFragment", "Фрукты недели")
        // Opening the news item from the code must record the call that marks the user message as
        // read.
        assertTrue(backend.calls.toString(), "rest UserMessageModify" in backend.calls)
    }

    /** A deep link's screen comes after the profile or home page has loaded: settles once more on a loaded machine. */
    private fun link(uri: String) {
        driver.step("link:$uri")
        driver.settle()
    }

    @Test
    fun deliveryInfoShowsTheArticlesMinimumOrderAndReturns() {
        start(logIn = false)
        link("lentochka://doc/delivery-and-payment")
        // These texts are the delivery articles and the minimum order sum of 1000 ₽.
        assertShows("AboutDeliveryAddressFragment", "Доставка с 8 до 23 часов", "Бережная доставка", "1000 ₽")
        driver.step("click:aboutReturnButton")
        assertShows("ReturnFragment", "How to return goods", "Return point on the map")
    }

    @Test
    fun chatFromTheProfileIsConfiguredWithTheEditedUser() {
        start(logIn = true)
        driver.step("click:header")
        // Only the first name is edited; the surname Петров in the chat title comes from the
        // logged-in user, since the test never types it.
        driver.step("type:textUserFirstName=Пётр")
        driver.step("back")
        driver.step("click:Chat support")
        assertShows("EltebexChatFragment", "Chat: Пётр Петров")
    }
}
