package ru.torletor.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.util.SparseArray
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import ru.torletor.lentochka.TestUtkonosApplication

/**
 * Drives the app as a user would, for the start command and the tests: opens the launcher intent or a deep link
 * as Android would, takes steps (click:<view id name or text>, tap:<view id name or text> (a touch at its centre, or on
 * those words in a longer text),
 * type:<view id name>=<text>, scroll:<list id name> (to its end, or =<n> to its row n), ime:<view id name> (the keyboard's action key), back,
 * swipe:<view id name or text> (its list row dragged to the left), link:<uri>, rotate (the activity made anew from its saved state), scan:<value> (the camera sees a barcode), and the device's token:, push:, notification:, pushtap:, work:, sms:),
 * idles until the screen settles after each, and reports what shows
 * (the activity's window and the popups over it, such as a drop-down list).
 */
class AppDriver {

    val app = RuntimeEnvironment.getApplication()

    // Frames come as the clock passes, as on a device: a running animation (a progress spinner) can't hold idle() for ever.
    init { ShadowChoreographer.setPaused(true) }
    private val activities = mutableListOf<ActivityController<out Activity>>()
    val current: Activity get() = activities.last().get()
    /** The intents that went outside the app (to a browser...). */
    val outside = mutableListOf<Intent>()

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
        displayContext()
        settle()
    }

    // on a device an activity's context belongs to a display, as the app's dialogs ask it (Robolectric's doesn't)
    private fun displayContext() =
        current.baseContext.let { c -> c.javaClass.getDeclaredField("mContextType").apply { isAccessible = true }.setInt(c, 2 /* CONTEXT_TYPE_ACTIVITY */) }

    /** Runs the main looper until the screen settles (40 rounds with no new backend call, as a loaded machine answers
     *  late, and no timer task of the app's due), following the activities the app starts (unless not [follow]). */
    fun settle(follow: Boolean = true) {
        var quiet = 0
        var seen = -1
        for (round in 0 until 1200) {
            if (quiet++ >= 40) break
            TestUtkonosApplication.backend.calls.size.let { if (it != seen || timerTaskDue()) { seen = it; quiet = 0 } }
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17))
            if (follow) shadowOf(app).nextStartedActivity?.let {
                // what lies outside the app (a permission dialog, a browser) is only named
                if (app.packageManager.resolveActivity(it, 0) == null) { println("outside the app: $it"); outside += it } else { open(it); return }
            }
            activities.removeAll { it.get().isFinishing && activities.size > 1 && it !== activities.last() }
            // the activity below comes back when the top one finishes
            if (activities.size > 1 && activities.last().get().isFinishing) back(activities.removeAt(activities.size - 1))
        }
    }

    /** Whether one of the app's one-shot java.util.Timer tasks is still to run within a few seconds: a counter's report
     *  1 s after its last tap, the cart read again 2 or 3 s after a change (a repeating one, a carousel's scroll, isn't
     *  waited for). */
    private fun timerTaskDue(): Boolean {
        fun field(owner: Any, name: String): Any? = generateSequence<Class<*>>(owner.javaClass) { it.superclass }
            .firstNotNullOf { c -> c.declaredFields.firstOrNull { it.name == name } }.apply { isAccessible = true }.get(owner)
        val group = generateSequence(Thread.currentThread().threadGroup) { it.parent }.last()
        val threads = arrayOfNulls<Thread>(group.activeCount() + 16).let { it.copyOf(group.enumerate(it)) }.filterNotNull()
        return threads.filter { it.javaClass.name == "java.util.TimerThread" }.any { thread ->
            val queue = field(thread, "queue")!!
            synchronized(queue) {
                val tasks = field(queue, "queue") as Array<*>
                (1..field(queue, "size") as Int).mapNotNull { tasks[it] }.any { task -> field(task, "period") == 0L &&
                    field(task, "state") == 1 /* SCHEDULED */ && field(task, "nextExecutionTime") as Long - System.currentTimeMillis() < 5000 }
            }
        }
    }

    /** A finished activity hands its result to the one below it (if that one asked for it), which comes back. */
    private fun back(done: ActivityController<out Activity>) {
        val caller = activities.last()
        val result = shadowOf(done.get())
        // an activity started without a result request takes none
        runCatching { shadowOf(caller.get()).receiveResult(done.get().intent, result.resultCode, result.resultIntent) }
        caller.restart().resume()
        done.pause().stop().destroy()
    }

    /** Logs in by SMS code from the profile tab as the backend stand-in's known user (+7 999 123-45-67, its first code). */
    fun logIn() = listOf("click:action_profile", "click:btnCabinetLoginRegister", "type:etRegistrationPhone=9991234567",
        "click:buttonRegister", "type:pinCodeEditText=8602").forEach(::step)

    fun step(step: String) {
        val (verb, argument) = step.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        when (verb) {
            // a tap on a text inside a row reaches the row that listens
            "click" -> generateSequence(find(argument)!!) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
            // a touch on words inside a longer text: a link in it; tap:<view>*3 taps three times in a row (quicker than a
            // double tap's timeout apart)
            "tap" -> argument.substringBefore("*").let { a -> repeat(argument.substringAfter("*", "1").toInt()) { find(a)?.let { tap(it) } ?: tapWords(a) } }
            "type" -> argument.split("=", limit = 2).let { (id, text) -> find(id)!!.let { views(it).first { v -> v is EditText } as EditText }.setText(text) }
            // a swipe to the end of a list (the list binds its last rows, e.g. to load the next page); scroll:<list>=<n> to its row n
            "scroll" -> (find(argument.substringBefore("=")) as androidx.recyclerview.widget.RecyclerView)
                .let { it.scrollToPosition(argument.substringAfter("=", "").toIntOrNull() ?: (it.adapter!!.itemCount - 1)) }
            "back" -> current.onBackPressed()
            // a finger drags the list row under that view to the left, over half the list's width (the row swiped away)
            "swipe" -> swipe(find(argument)!!)
            // a tap on an entry of a toolbar's menu (its overflow), by the item's id name
            "menu" -> app.resources.getIdentifier(argument, "id", app.packageName).let { id -> roots().flatMap { views(it) }
                .filterIsInstance<androidx.appcompat.widget.Toolbar>().first { it.menu.findItem(id) != null }.menu.performIdentifierAction(id, 0) }
            "link" -> open(viewIntent(argument))
            // the keyboard's action key (search, done...) in a text field
            "ime" -> (views(find(argument)!!).first { it is EditText } as EditText).let { it.onEditorAction(it.imeOptions and EditorInfo.IME_MASK_ACTION) }
            "scan" -> scan(argument)
            // the browser engine of the shown WebView loads its page
            "page" -> DeviceServices.webPage(roots().flatMap { views(it) }.filterIsInstance<android.webkit.WebView>().first())
            // the device's services: Firebase's token and message, a tap on the notification (or its button), a tap on
            // a push the system showed itself (the launcher intent with the push's data), WorkManager running a work,
            // an SMS that Play services' SMS Retriever hands to the app
            "token" -> DeviceServices.newToken(argument)
            "push" -> DeviceServices.message(pairs(argument))
            "notification" -> DeviceServices.tap(argument)
            "pushtap" -> open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply { pairs(argument).forEach { (k, v) -> putExtra(k, v) } })
            "work" -> println("work $argument: " + if (DeviceServices.runWork(argument)) "succeeded" else "failed")
            "sms" -> DeviceServices.sms(argument)
            // the device turned: the activity is made anew from its saved state
            "rotate" -> activities.last().let { old -> val state = android.os.Bundle()
                old.pause().stop().saveInstanceState(state).destroy()
                activities[activities.size - 1] = Robolectric.buildActivity(old.get().javaClass, old.get().intent).setup(state)
                displayContext() }
            else -> error("unknown step $step")
        }
        settle()
    }

    private fun pairs(argument: String) = argument.split(",").associate { it.substringBefore("=") to it.substringAfter("=") }

    /** A finger's touch down and up at the view's centre (or at [x], [y] in it), as the window hands it on. */
    fun tap(view: View, x: Float = view.width / 2f, y: Float = view.height / 2f) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, time, action, at[0] + x, at[1] + y, 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 1L))
    }

    /** A finger's drag from the view's centre to the left over half the width of the list it lies in, as the window
     *  hands it on (the list scrolled first so that the centre is in sight). */
    fun swipe(view: View) {
        val list = generateSequence(view.parent as? View) { it.parent as? View }.first { it is androidx.recyclerview.widget.RecyclerView }
        fun middle(v: View) = IntArray(2).also { v.getLocationInWindow(it) }[1] + v.height / 2
        list.scrollBy(0, middle(view) - middle(list))
        val (x, y) = IntArray(2).also { view.getLocationInWindow(it) }.let { it[0] + view.width / 2f to it[1] + view.height / 2f }
        val start = SystemClock.uptimeMillis()
        for (i in 0..6) {
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 6 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val event = MotionEvent.obtain(start, start + i * 20L, action, x - list.width / 2f * i / 6, y, 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** A touch on the middle of [words] where a shown text holds them. */
    private fun tapWords(words: String) {
        val view = roots().flatMap { views(it) }.filterIsInstance<TextView>().first { it.isShown && words in it.text.toString() }
        val offset = view.text.indexOf(words) + words.length / 2
        val line = view.layout.getLineForOffset(offset)
        tap(view, view.totalPaddingLeft + view.layout.getPrimaryHorizontal(offset),
            view.totalPaddingTop + (view.layout.getLineTop(line) + view.layout.getLineBottom(line)) / 2f)
    }

    /** The camera's barcode detector: hands a detection of [value] to the processor that the scanner screen
     *  registered on it (reached through the screen's CameraSource), as a detected frame would arrive. */
    fun scan(value: String) {
        fun <T> member(owner: Any, type: Class<T>): T? = generateSequence<Class<*>>(owner.javaClass) { it.superclass }
            .flatMap { it.declaredFields.asSequence() }.firstOrNull { type.isAssignableFrom(it.type) }
            ?.let { type.cast(it.apply { isAccessible = true }.get(owner)) }
        val source = member(current, CameraSource::class.java) ?: error("no camera source on ${current.javaClass.simpleName}")
        val detector = source.javaClass.declaredFields.asSequence().mapNotNull { it.apply { isAccessible = true }.get(source) }
            .firstNotNullOf { member(it, Detector::class.java) }
        @Suppress("UNCHECKED_CAST")
        val processor = member(detector, Detector.Processor::class.java) as Detector.Processor<Barcode>
        val barcode = Barcode().apply { rawValue = value; displayValue = value }
        processor.receiveDetections(Detector.Detections(SparseArray<Barcode>().apply { put(0, barcode) }, Frame.Metadata(), true))
    }

    fun find(idOrText: String): View? {
        // a number is a text here (Resources take a name made of digits for the id itself)
        val id = if (idOrText.all { it.isDigit() }) 0 else app.resources.getIdentifier(idOrText, "id", app.packageName)
        if (id != 0) roots().firstNotNullOfOrNull { it.findViewById<View>(id) }?.let { return it }
        // a text, or the description of a button without one (the toolbar's "More options")
        return roots().flatMap { views(it) }.firstOrNull { it.isShown && (it is TextView && it.text.toString() == idOrText || it.contentDescription?.toString() == idOrText) }
    }

    /** How much of [view]'s height shows on the screen (0: laid out with no room, cut off by its parents or out of sight). */
    fun visibleHeight(view: View) = Rect().let { if (view.isShown && view.getGlobalVisibleRect(it)) it.height() else 0 }

    /** How high [idOrText]'s view shows once scrolled into sight (looked up again then: a list may have bound it anew). */
    fun visibleHeight(idOrText: String): Int {
        find(idOrText)!!.let { it.requestRectangleOnScreen(Rect(0, 0, it.width, it.height), true) }
        settle()
        return visibleHeight(find(idOrText)!!)
    }

    /** The current activity's window, then the popup windows and dialogs shown over it. */
    private fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val all = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>
        val decor = current.window.decorView
        return listOf(decor) + all.filterIsInstance<View>().filter { it !== decor && it.isShown && it.windowToken != null &&
            it.layoutParams.let { p -> p is android.view.WindowManager.LayoutParams &&
                // popups hang on the activity's window, dialogs on the activity itself
                (p.token === decor.windowToken || p.token === current.window.attributes.token) } }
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
            // a dialog dims what lies behind it and sits where its gravity puts it (Robolectric leaves it at the top left)
            (window.layoutParams as WindowManager.LayoutParams).takeIf { it.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0 }?.let { p ->
                canvas.drawColor(Color.argb((p.dimAmount * 255).toInt(), 0, 0, 0))
                Rect().also { Gravity.apply(p.gravity, window.width, window.height, Rect(0, 0, bitmap.width, bitmap.height), p.x, p.y, it) }
                    .let { at[0] = it.left; at[1] = it.top }
            }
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
