package ru.torletor.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import ru.torletor.lentochka.TestUtkonosApplication

/**
 * The start command (see README): starts the app as Android would, from the manifest's Application and the
 * launcher intent, or from the deep link in -Dapp.link; then takes the steps in -Dapp.steps, separated by
 * ';': click:<view id name or text>, type:<view id name>=<text>, back, link:<uri>. After the start and after
 * each step it prints the resumed activity, the visible fragments and texts, and saves target/screens/N.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    private val app = RuntimeEnvironment.getApplication()
    private val activities = mutableListOf<ActivityController<out Activity>>()
    private val current get() = activities.last().get()

    @Test
    fun start() {
        println("backend stand-in: ${TestUtkonosApplication.backend.url()}")
        TestUtkonosApplication.backend.verbose = true
        val link = System.getProperty("app.link").orEmpty()
        open(if (link.isEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)!! else viewIntent(link))
        report(0, "start")
        System.getProperty("app.steps").orEmpty().split(";").map { it.trim() }.filter { it.isNotEmpty() }
            .forEachIndexed { index, step ->
                step(step)
                report(index + 1, step)
            }
    }

    private fun viewIntent(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    private fun open(intent: Intent) {
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(info.name) as Class<out Activity>
        activities.lastOrNull()?.pause()?.stop()
        activities += Robolectric.buildActivity(activityClass, intent.setClassName(app, info.name)).setup()
        settle()
    }

    /** Runs the main looper until the screen settles, following the activities the app starts. */
    private fun settle() {
        repeat(30) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let {
                // what lies outside the app (a permission dialog, a browser) is only named
                if (app.packageManager.resolveActivity(it, 0) == null) println("outside the app: $it") else { open(it); return }
            }
            activities.removeAll { it.get().isFinishing && activities.size > 1 && it !== activities.last() }
        }
    }

    private fun step(step: String) {
        val (verb, argument) = step.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        when (verb) {
            "click" -> find(argument)!!.performClick()
            "type" -> argument.split("=", limit = 2).let { (id, text) -> (find(id) as EditText).setText(text) }
            "back" -> current.onBackPressed()
            "link" -> open(viewIntent(argument))
            else -> error("unknown step $step")
        }
        settle()
    }

    private fun find(idOrText: String): View? {
        val root = current.window.decorView
        val id = app.resources.getIdentifier(idOrText, "id", app.packageName)
        if (id != 0) root.findViewById<View>(id)?.let { return it }
        return views(root).firstOrNull { it.isShown && it is TextView && it.text.toString() == idOrText }
    }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun fragments(fragment: List<Fragment>): List<String> = fragment.filter { it.isVisible }
        .flatMap { listOf(it.javaClass.simpleName) + fragments(it.childFragmentManager.fragments) }

    private fun report(index: Int, title: String) {
        val activity = current
        println("== $index: $title")
        println("activity: ${activity.javaClass.name}")
        if (activity is FragmentActivity) println("fragments: ${fragments(activity.supportFragmentManager.fragments)}")
        val root = activity.window.decorView
        println("texts: ${views(root).filter { it.isShown && it is TextView && it.text.isNotBlank() }.map { (it as TextView).text.toString() }}")
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$index.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $file")
    }
}
