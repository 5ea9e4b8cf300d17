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
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Drives the app as a user would, for the start command and the tests: opens the launcher intent or a deep link
 * as Android would, takes steps (click:<view id name or text>, type:<view id name>=<text>, back, link:<uri>),
 * idles until the screen settles after each, and reports what shows.
 */
class AppDriver {

    val app = RuntimeEnvironment.getApplication()
    private val activities = mutableListOf<ActivityController<out Activity>>()
    val current: Activity get() = activities.last().get()

    /** Starts the app from its launcher intent, or from [link] when one is given. */
    fun launch(link: String = "") {
        open(if (link.isEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)!! else viewIntent(link))
    }

    fun viewIntent(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    fun open(intent: Intent) {
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(info.name) as Class<out Activity>
        activities.lastOrNull()?.pause()?.stop()
        activities += Robolectric.buildActivity(activityClass, intent.setClassName(app, info.name)).setup()
        settle()
    }

    /** Runs the main looper until the screen settles, following the activities the app starts. */
    fun settle() {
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

    fun step(step: String) {
        val (verb, argument) = step.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        when (verb) {
            // a tap on a text inside a row reaches the row that listens
            "click" -> generateSequence(find(argument)!!) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
            "type" -> argument.split("=", limit = 2).let { (id, text) -> (find(id) as EditText).setText(text) }
            "back" -> current.onBackPressed()
            "link" -> open(viewIntent(argument))
            else -> error("unknown step $step")
        }
        settle()
    }

    fun find(idOrText: String): View? {
        val root = current.window.decorView
        val id = app.resources.getIdentifier(idOrText, "id", app.packageName)
        if (id != 0) root.findViewById<View>(id)?.let { return it }
        return views(root).firstOrNull { it.isShown && it is TextView && it.text.toString() == idOrText }
    }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** The visible texts of the current screen. */
    fun texts(): List<String> = views(current.window.decorView)
        .filter { it.isShown && it is TextView && it.text.isNotBlank() }.map { (it as TextView).text.toString() }

    /** The simple names of the visible fragments, outer ones first. */
    fun fragments(): List<String> = (current as? FragmentActivity)?.let { fragments(it.supportFragmentManager.fragments) }.orEmpty()

    private fun fragments(fragment: List<Fragment>): List<String> = fragment.filter { it.isVisible }
        .flatMap { listOf(it.javaClass.simpleName) + fragments(it.childFragmentManager.fragments) }

    fun report(index: Int, title: String) {
        val activity = current
        println("== $index: $title")
        println("activity: ${activity.javaClass.name}")
        println("fragments: ${fragments()}")
        val root = activity.window.decorView
        println("texts: ${texts()}")
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$index.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $file")
    }
}
