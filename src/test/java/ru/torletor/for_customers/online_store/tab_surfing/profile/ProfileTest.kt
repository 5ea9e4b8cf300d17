/*
 * Robolectric tests of the logged-in profile, each starting with login, which launches a returning
 * user and logs in by SMS. Steps run through AppDriver, and calls counts entries in the backend's
 * call log to prove which requests a screen sent. For instance, a malformed e-mail must send no
 * UserModify, and deleting the avatar exactly one UserAvatarDelete. Screens are checked through
 * their texts, found views and fragment names after each step.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TabHost
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.torletor.lentochka.TestUtkonosApplication.backend
import ru.torletor.start.AppDriver
import ru.torletor.tools.ToolsModule

/** The logged-in user's profile: header, editing, e-mail, avatar, loyalty card, notification settings, push opt-in,
 *  gift certificates, about app. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    private val driver = AppDriver()

    /** Starts as a returning user and logs in by SMS as data.json's user, on the profile tab. */
    private fun login() {
        ToolsModule.providePreferencesApi().setPassedAddressSelection(driver.app, true)
        // Set before launch so the backend answers the SMS login as for an existing user.
        backend.setReturningUser(true)
        driver.launch()
        driver.logIn()
    }

    private fun texts() = driver.texts()

    /**
     * Log entries end with a space and the method, as in rest PushTokenSave, so the suffix match
     * counts one method whatever precedes it.
     */
    private fun calls(method: String) = backend.calls.count { it.endsWith(" $method") }

    @Test
    fun headerShowsNameAndUnreadCount() {
        login()
        val texts = texts()
        assertTrue(texts.toString(), "Иван Петров" in texts)
        // the messages row of the menu and the tab both show the backend's unread count
        assertEquals(texts.toString(), 2, texts.count { it == "2" })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun editedNameAndBirthdayAreSavedInTheServerFormatAndShown() {
        login()
        driver.step("click:header")
        // Each of the three fields must be laid out with a height above zero, not collapsed.
        for (field in listOf("textUserFirstName", "textUserLastName", "textUserPhone")) assertTrue(field, driver.visibleHeight(field) > 0)
        driver.step("type:textUserFirstName=Пётр")
        driver.step("click:textUserDateOfBirth")
        // The DatePicker is found by searching the view tree of the dialog that holds the OK
        // button.
        val picker = driver.find("OK")!!.rootView.let { root -> driver.views(root).first { it is DatePicker } as DatePicker }
        // DatePicker months count from zero, so 1985, 2, 7 is shown as 7 March 1985.
        picker.updateDate(1985, 2, 7)
        driver.step("click:OK")
        assertTrue(texts().toString(), "7 March 1985" in texts())
        driver.step("back")
        assertTrue(texts().toString(), "Пётр Петров" in texts())
        // the server keeps 1985-03-07, shown back as the user-friendly date
        driver.step("click:header")
        assertTrue(texts().toString(), "07 March 1985" in texts())
    }

    @Test
    fun newEmailWaitsForConfirmationUntilCancelled() {
        login()
        driver.step("click:header")
        // the device turned: the dialog, its listener lost, closes and opens again
        driver.step("click:textUserEmail")
        driver.step("rotate")
        assertFalse("EditUserEmailDialog" in driver.fragments())
        driver.step("click:textUserEmail")
        driver.step("type:editEmail=petr@")
        driver.step("click:buttonApply")
        // petr@ is not a complete address, so apply sends no UserModify.
        assertEquals(0, calls("UserModify"))
        driver.step("type:editEmail=petr@example.com")
        driver.step("click:buttonApply")
        assertTrue(texts().toString(), "A confirmation link has been sent to petr@example.com" in texts())
        assertTrue("petr@example.com" in texts())
        driver.step("click:textUserEmail")
        driver.step("type:editEmail=ivan@example.com")
        driver.step("click:buttonApply")
        assertEquals(1, calls("EmailChangeCancel"))
        assertTrue("ivan@example.com" in texts())
        assertFalse("petr@example.com" in texts())
    }

    @Test
    fun pickedPictureIsCroppedToASquareUploadedAndServedUntilDeleted() {
        // a non-square picture in the device's pictures folder, where the gallery finds it
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        // A 120 by 80 picture; cropping it to a square keeps the shorter side, so the avatar.jpg
        // checked below is 80 by 80.
        File(pictures, "wide.png").outputStream().use { Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888)
            .apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        login()
        driver.step("click:header")
        driver.step("click:fabNewAvatar")
        driver.step("tap:Select avatar")
        driver.step("click:wide.png")
        driver.step("click:applyButton")
        // The crop result is read back from avatar.jpg in the app's private imageDir.
        val cropped = BitmapFactory.decodeFile(File(driver.app.getDir("imageDir", 0), "avatar.jpg").path)
        assertEquals(listOf(80, 80), listOf(cropped.width, cropped.height))
        assertEquals(1, calls("UserAvatarModify"))
        // the header loads the avatar URL that UserLookup now answers (Picasso resizes it to 125 px)
        driver.step("back")
        assertEquals(125, avatar().width)
        driver.step("click:header")
        driver.step("click:fabNewAvatar")
        driver.step("tap:Delete avatar")
        driver.step("back")
        assertEquals(1, calls("UserAvatarDelete"))
        // Once deleted, the header no longer holds the 125-pixel picture loaded from the avatar
        // URL.
        assertNotEquals(125, avatar().width)
    }

    private fun avatar() = ((driver.find("avatar") as ImageView).drawable as BitmapDrawable).bitmap

    @Test
    fun loyaltyCardAttachesAfterTheBackendRefusesAnUnknownOne() {
        login()
        driver.step("click:header")
        driver.step("click:vkusvillLoyaltyCardView")
        driver.step("type:vkusvillLoyaltyCardNumber=A000000")
        driver.step("click:buttonAddLoyaltyCard")
        // The backend refuses A000000 with a binding-error text. The second number, written with
        // lower case, a hyphen and a space, is accepted.
        assertTrue(texts().toString(), "Ошибка привязки карты" in texts())
        driver.step("type:vkusvillLoyaltyCardNumber=a-123 456")
        driver.step("click:buttonAddLoyaltyCard")
        assertTrue(texts().toString(), "Карта успешно привязана" in texts())
        driver.step("click:buttonRemoveLoyaltyCard")
        // Removing asks for confirmation, and buttonApply gives it before the single
        // PartnerVkusvillDetach is sent.
        driver.step("click:buttonApply")
        assertTrue(texts().toString(), "Карта успешно удалена" in texts())
        assertEquals(1, calls("PartnerVkusvillDetach"))
    }

    @Test
    fun notificationSettingsComeBackAsSaved() {
        login()
        // The token arrives before the settings link, so the opt-in below has a token to send.
        driver.step("token:tok-1")
        driver.step("link:lentochka://profile/settings")
        // the push opt-in offered on the profile: allowing saves the device's token
        driver.step("click:buttonApply")
        assertEquals(1, calls("PushTokenSave"))
        driver.step("tap:switchSubscriptionSpecialSms")
        (driver.find("tabhost") as TabHost).currentTab = 1
        driver.settle()
        driver.step("tap:switchViberSpecialOffers")
        // One tap on each switch sends one UserSettingsModify, two in all.
        assertEquals(2, calls("UserSettingsModify"))
        // Opening the screen again reads the settings back, so both switches must return checked.
        driver.step("link:lentochka://profile/settings")
        assertTrue((driver.find("switchSubscriptionSpecialSms") as SwitchCompat).isChecked)
        (driver.find("tabhost") as TabHost).currentTab = 1
        driver.settle()
        assertTrue((driver.find("switchViberSpecialOffers") as SwitchCompat).isChecked)
    }

    @Test
    fun sentCertificateShowsAsSent() {
        login()
        driver.step("link:lentochka://certificates")
        driver.step("click:Кинотеатр: два билета")
        driver.step("click:buttonAccept")
        driver.step("click:buttonApply")
        assertTrue(texts().toString(), "The certificate has been sent to ivan@example.com" in texts())
        // Picking the same certificate after it was sent shows the already-sent message instead of
        // sending it again.
        driver.step("click:Кинотеатр: два билета")
        assertTrue(texts().toString(), "Сертификат уже отправлен" in texts())
    }

    @Test
    fun lowAppRatingSendsTheFeedback() {
        login()
        driver.step("click:About application")
        driver.step("click:rateApplication")
        // A tap on the rating bar gives a low rating that asks for a comment. The first SEND is
        // refused for lack of text, and only the second, after typing, sends the single
        // SuggestAdd.
        driver.step("tap:utkonosAppRating")
        driver.step("click:SEND")
        assertTrue(texts().toString(), "You didn't enter the message text" in texts())
        driver.step("type:userComment=Медленно грузится каталог")
        driver.step("click:SEND")
        assertEquals(1, calls("SuggestAdd"))
    }

    @Test
    fun serverSwitcherLogsOutAndRestartsAgainstTheCustomServer() {
        login()
        driver.step("click:About application")
        // Three taps on the version open the server switcher.
        driver.step("tap:version*3")
        assertTrue(texts().toString(), "Custom" in texts())
        // the app runs on Custom already: another server logs out first, then Custom is picked again
        driver.step("tap:rbProduction")
        assertEquals(1, calls("userSessionDelete"))
        driver.step("tap:rbCustom")
        // Cleared here so the EventsSave count below comes only from the restart after
        // btnServerApply.
        backend.calls.clear()
        driver.step("click:btnServerApply")
        // the app starts again at its initialization, asking the stand-in for a new session
        assertTrue(backend.calls.toString(), calls("EventsSave") >= 1)
    }
}
