/*
 * Robolectric tests of push messages for a returning user who allowed pushes, with chat switched
 * on through a system property for the whole class. Pushes, token changes and notification taps
 * enter as AppDriver steps. DeviceServices returns the last notification shown and runs queued
 * work, and link reads the target address from that notification's content intent. The backend's
 * call log, cleared where only later calls matter, shows which requests a new token sends.
 */
package ru.torletor.lentochka

import android.app.Notification
import androidx.work.NetworkType
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.torletor.lentochka.TestUtkonosApplication.backend
import ru.torletor.start.AppDriver
import ru.torletor.start.DeviceServices
import ru.torletor.tools.ToolsModule

@RunWith(RobolectricTestRunner::class)
class PushTest {

    companion object {
        /**
         * Set before the first test starts the app and cleared after the last, so every test here
         * sees chat enabled and later test classes do not.
         */
        @BeforeClass @JvmStatic fun chatOn() { System.setProperty("app.remoteConfig", "is_chat_enabled=true") }
        @AfterClass @JvmStatic fun chatOff() { System.clearProperty("app.remoteConfig") }
    }

    private val driver = AppDriver()
    private val settings get() = SettingsManager.getInstance()

    /** A returning user who allowed pushes. */
    private fun start() {
        ToolsModule.providePreferencesApi().setPassedAddressSelection(driver.app, true)
        // Saved before launch so the app starts with pushes allowed.
        settings.setBoolean(SettingsManager.IS_PUSH_ENABLED, true)
        driver.launch()
    }

    /**
     * Reads the data URI of the intent saved in the shown notification's content intent; the !!
     * fails if nothing was shown.
     */
    private fun link() = shadowOf(DeviceServices.notification()!!.contentIntent).savedIntent.data.toString()

    @Test
    fun newTokenIsSavedAndTheMarketingEventSent() {
        start()
        backend.calls.clear()
        // A new token must send both PushTokenSave and EventsSave, in either order.
        driver.step("token:token-2")
        assertTrue(backend.calls.toString(), backend.calls.containsAll(listOf("rest PushTokenSave", "rest EventsSave")))
    }

    @Test
    fun pushShowsANotificationWhoseTapOpensItsLink() {
        start()
        // The attachment_url gives the notification a picture, checked below through
        // EXTRA_PICTURE; tapping it then opens action 501's details.
        driver.step("push:action=action,value=501,title=Скидка,body=Молоко дешевле,attachment_url=/images/goods-1001.png")
        val n = DeviceServices.notification()!!
        assertEquals("default", n.channelId)
        assertEquals("Скидка", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Молоко дешевле", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertTrue(n.extras.containsKey(Notification.EXTRA_PICTURE))
        driver.step("notification")
        assertTrue(driver.fragments().toString(), "ActionDetailsFragment" in driver.fragments())
        assertTrue(driver.texts().toString(), "Скидки на молочное" in driver.texts())
    }

    @Test
    fun promocodePushHasTheApplyButton() {
        start()
        driver.step("push:action=promocode,value=SALE10,title=Промокод,body=Скидка 10%")
        assertEquals("lentochka://promocode/SALE10", link())
        assertEquals(listOf(driver.app.getString(R.string.apply_non_capitalized)),
            DeviceServices.notification()!!.actions.map { it.title.toString() })
    }

    @Test
    fun startEnqueuesThePushLauncherWorkThatStartsTheService() {
        start()
        val work = WorkManagerImpl.getInstance(driver.app)
        // single fails unless exactly one work item is enqueued under that unique name.
        val id = work.getWorkInfosForUniqueWork("FcmLauncherService").get().single().id.toString()
        var spec: WorkSpec? = null
        // The work spec is read from WorkManager's database on a separate thread, and join waits
        // for it before the asserts.
        Thread { spec = work.workDatabase.workSpecDao().getWorkSpec(id) }.apply { start() }.join()
        // The work repeats every 3 hours, 10,800,000 ms, and runs only with a connected network.
        assertEquals(TimeUnit.HOURS.toMillis(3), spec!!.intervalDuration)
        assertEquals(NetworkType.CONNECTED, spec!!.constraints.requiredNetworkType)
        // Reset before running the work, so that its run leads to PushMessagingService being
        // started, as the next line checks.
        UtkonosApplication.pushInitialized = false
        assertTrue(DeviceServices.runWork("FcmLauncherService"))
        assertEquals(PushMessagingService::class.java.name, shadowOf(driver.app).nextStartedService.component!!.className)
    }

    @Test
    fun tapOnASystemShownPushOpensItsLink() {
        start()
        driver.step("pushtap:action=action,value=502,title=Скидка,campaign_id=7,initiative_id=3")
        assertTrue(driver.fragments().toString(), "ActionDetailsFragment" in driver.fragments())
        assertTrue(driver.texts().toString(), "Фрукты недели" in driver.texts())
    }

    @Test
    fun linkIsBuiltFromActionAndValueAndDefaultsToMain() {
        start()
        driver.step("push:title=Привет,body=Без действия")
        assertEquals("lentochka://main", link())
        driver.step("push:action=action,value=501,title=Акция,body=Скидки")
        assertEquals("lentochka://action/501", link())
    }

    @Test
    fun chatPushIsSuppressedWhileTheChatIsShown() {
        start()
        driver.logIn()
        driver.step("click:Chat support")
        driver.step("push:action=chat,title=Чат,body=Ответ оператора")
        // While the chat screen is open, a chat push shows no notification; after back leaves it,
        // the same push shows one.
        assertNull(DeviceServices.notification())
        driver.step("back")
        driver.step("push:action=chat,title=Чат,body=Ответ оператора")
        assertNotNull(DeviceServices.notification())
    }

    @Test
    fun pushWorkIsEnqueuedOnceADay() {
        start()
        val first = settings.getLong(SettingsManager.LAST_PUSH_INITIALIZED_TIME, 0)
        // initializePushService is private, so it is reached by reflection and invoked on the
        // running application.
        val initialize = UtkonosApplication::class.java.getDeclaredMethod("initializePushService").apply { isAccessible = true }
        initialize.invoke(driver.app)
        // A second call soon after the first leaves the stored time unchanged.
        assertEquals(first, settings.getLong(SettingsManager.LAST_PUSH_INITIALIZED_TIME, 0))
        // Moving the last time two days back lets the next call run again and store a newer time.
        settings.setLong(SettingsManager.LAST_PUSH_INITIALIZED_TIME, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2))
        initialize.invoke(driver.app)
        assertTrue(settings.getLong(SettingsManager.LAST_PUSH_INITIALIZED_TIME, 0) > first)
    }
}
