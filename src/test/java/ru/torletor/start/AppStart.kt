package ru.torletor.start

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.torletor.lentochka.TestUtkonosApplication
import ru.torletor.tools.ToolsModule

/**
 * The start command (see README): starts the app as Android would, from the manifest's Application and the
 * launcher intent, or from the deep link in -Dapp.link (with -Dapp.backend=down, the backend stand-in is
 * stopped first); then takes the steps in -Dapp.steps, separated by ';': click:<view id name or text>,
 * tap:<view id name or text> (a touch at its centre, or on those words in a longer text, e.g. a link), type:<view id name>=<text>, scroll:<list id name> (to its end, or =<n> to its row n), swipe:<view id name or text> (its list row dragged to the left),
 * ime:<view id name> (the keyboard's action key in that field), menu:<item id name> (a tap on that entry of a toolbar's
 * menu), page (the shown WebView's browser engine loads its page), back, link:<uri>, rotate (the device turned: the
 * activity made anew from its saved state), scan:<value> (the scanner screen's camera sees a barcode of that value). After the start and after
 * each step it prints the resumed activity, the visible fragments and texts, and saves target/screens/N.png.
 * -Dapp.returning=true starts as a returning user: the delivery address step is marked as passed, as the app
 * itself marks it once an address is chosen, and the backend stand-in keeps two saved addresses for it.
 * -Dbackend.hubHours=<HH:mm-HH:mm[ time zone]> gives the hub's opening hours. -Dbackend.minimumVersion=<x.y.z> makes the backend stand-in answer that
 * minimum supported app version. -Dapp.remoteConfig=<key>=<value>,... gives the values that Firebase Remote Config
 * would answer (e.g. is_chat_enabled=true). -Dapp.granted=<permission>,... starts with those permissions granted, as the
 * user allowed them before (e.g. CAMERA). -Dapp.push=enabled starts with pushes allowed, as the push dialog's
 * "Allow" stores it. -Dapp.pictures=<dir>: that folder's files lie in the device's pictures folder. Steps of the device's services: token:<token> (Firebase's new registration token, handed to the
 * app's messaging service), push:<key>=<value>,... (a data message handed to the service, e.g.
 * push:action=item,value=1001,title=Sale,body=Milk,attachment_url=<url>), notification (a tap on the shown
 * notification) or notification:<button title>, pushtap:<key>=<value>,... (a tap on a push the system showed: the
 * launcher intent with the push's data as extras), work:<unique work name> (WorkManager runs it, its period and
 * constraints met), sms:<text> (an SMS came: Play services' SMS Retriever broadcasts its text to the app's SmsReceiver).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        println("backend stand-in: ${TestUtkonosApplication.backend.url()}")
        TestUtkonosApplication.backend.verbose = true
        // -Dapp.backend=down: the backend is unreachable from the start
        if (System.getProperty("app.backend") == "down") TestUtkonosApplication.backend.stop()
        System.getProperty("backend.minimumVersion")?.let { TestUtkonosApplication.backend.setMinimumVersion(it) }
        System.getProperty("backend.hubHours")?.let { TestUtkonosApplication.backend.setHubHours(it) }
        val driver = AppDriver()
        if (System.getProperty("app.returning") == "true") {
            ToolsModule.providePreferencesApi().setPassedAddressSelection(driver.app, true)
            TestUtkonosApplication.backend.setReturningUser(true)
        }
        System.getProperty("app.granted")?.let { p -> shadowOf(driver.app).grantPermissions(*p.split(",").map { "android.permission.${it.trim()}" }.toTypedArray()) }
        driver.launch(System.getProperty("app.link").orEmpty())
        driver.report(0, "start")
        System.getProperty("app.steps").orEmpty().split(";").map { it.trim() }.filter { it.isNotEmpty() }
            .forEachIndexed { index, step ->
                driver.step(step)
                driver.report(index + 1, step)
            }
    }
}
