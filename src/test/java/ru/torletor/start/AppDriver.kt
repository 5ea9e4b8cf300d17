package ru.torletor.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Drives the app as a user would, for the start command and the tests: opens the launcher intent or a deep link
 * as Android would, takes steps (click:<view id name or text>, tap:<view id name or text> (a touch at its centre),
 * type:<view id name>=<text>, back, link:<uri>, and the device's token:, push:, notification:, pushtap:, work:), idles until the screen settles after each, and reports what shows
 * (the activity's window and the popups over it, such as a drop-down list).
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

    /** Runs the main looper until the screen settles, following the activities the app starts (unless not [follow]). */
    fun settle(follow: Boolean = true) {
        repeat(30) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            if (follow) shadowOf(app).nextStartedActivity?.let {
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
            "tap" -> tap(find(argument)!!)
            "type" -> argument.split("=", limit = 2).let { (id, text) -> find(id)!!.let { views(it).first { v -> v is EditText } as EditText }.setText(text) }
            "back" -> current.onBackPressed()
            "link" -> open(viewIntent(argument))
            // the device's services: Firebase's token and message, a tap on the notification (or its button), a tap on
            // a push the system showed itself (the launcher intent with the push's data), WorkManager running a work
            "token" -> DeviceServices.newToken(argument)
            "push" -> DeviceServices.message(pairs(argument))
            "notification" -> DeviceServices.tap(argument)
            "pushtap" -> open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply { pairs(argument).forEach { (k, v) -> putExtra(k, v) } })
            "work" -> println("work $argument: " + if (DeviceServices.runWork(argument)) "ran" else "not due")
            else -> error("unknown step $step")
        }
        settle()
    }

    private fun pairs(argument: String) = argument.split(",").associate { it.substringBefore("=") to it.substringAfter("=") }

    /** A finger's touch down and up at the view's centre, as the window hands it on. */
    fun tap(view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, time, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 1L))
    }

    fun find(idOrText: String): View? {
        val id = app.resources.getIdentifier(idOrText, "id", app.packageName)
        if (id != 0) roots().firstNotNullOfOrNull { it.findViewById<View>(id) }?.let { return it }
        return roots().flatMap { views(it) }.firstOrNull { it.isShown && it is TextView && it.text.toString() == idOrText }
    }

    /** The current activity's window, then the popup windows shown over it. */
    private fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val all = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>
        val decor = current.window.decorView
        return listOf(decor) + all.filterIsInstance<View>().filter { it !== decor && it.isShown && it.windowToken != null &&
            it.layoutParams.let { p -> p is android.view.WindowManager.LayoutParams && p.token === decor.windowToken } }
    }

    fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** The visible texts of the current screen. */
    fun texts(): List<String> = roots().flatMap { views(it) }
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
        DeviceServices.notification()?.let { println("notification: ${DeviceServices.describe(it)}") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (window in roots()) {
            val at = IntArray(2).also { window.getLocationOnScreen(it) }
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        val file = File("target/screens/$index.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $file")
    }
}
