package ru.torletor.start

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.torletor.lentochka.PushMessagingService
import ru.torletor.lentochka.TestUtkonosApplication

/**
 * What the device's services do for the app in the start command's steps: Firebase's messaging (a new registration
 * token, a push message, each handed to the app's own service on Firebase's worker thread), the notification shade
 * (the shown notification, a tap on it or on one of its buttons), WorkManager's scheduler (a unique work run when
 * its period and constraints are met) and Play services' SMS Retriever (an SMS that came for the app).
 */
object DeviceServices {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Firebase keeps a new token in its token store, where FirebaseMessaging.getToken() reads it, then tells the service. */
    fun newToken(token: String) {
        val messaging = FirebaseMessaging.getInstance()
        val metadata = member(messaging, "metadata")!!
        val version = metadata.javaClass.getDeclaredMethod("getAppVersionCode").apply { isAccessible = true }.invoke(metadata)
        val sender = metadata.javaClass.getDeclaredMethod("getDefaultSenderId", FirebaseApp::class.java)
            .apply { isAccessible = true }.invoke(null, FirebaseApp.getInstance())
        val store = member(null, "store")!!
        store.javaClass.getDeclaredMethod("saveToken", String::class.java, String::class.java, String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(store, "", sender, token, version)
        val service = service()
        offMainThread { service.onNewToken(token) }
    }

    /** A data message delivered to the service's onMessageReceived; an image path "/images/..." becomes the backend
     *  stand-in's URL of it, as the shop's push sender gives full URLs. */
    fun message(data: Map<String, String>) {
        val full = data.mapValues { (_, v) -> if (v.startsWith("/images/")) TestUtkonosApplication.backend.url() + v else v }
        val service = service()
        val before = notification()
        offMainThread { service.onMessageReceived(RemoteMessage.Builder("local@fcm.googleapis.com").setData(full).build()) }
        // the picture comes on Picasso's threads: up to 5 s for the notification
        for (i in 0 until 100) if (notification() === before) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
    }

    /** An SMS of [text] came: Play services' SMS Retriever broadcasts it to the app (its SmsReceiver) with a success status. */
    fun sms(text: String) = app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION).setPackage(app.packageName)
        .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS)).putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text))

    /** The last notification shown, if any. */
    fun notification(): Notification? = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.lastOrNull()

    fun describe(n: Notification) = listOf(
        "channel=${n.channelId}", "title=${n.extras.getCharSequence(Notification.EXTRA_TITLE)}",
        "text=${n.extras.getCharSequence(Notification.EXTRA_TEXT)}", "style=${n.extras.getString(Notification.EXTRA_TEMPLATE)?.substringAfter('$')}",
        "picture=${n.extras.containsKey(Notification.EXTRA_PICTURE) || n.extras.containsKey(Notification.EXTRA_PICTURE_ICON)}",
        "buttons=${n.actions.orEmpty().map { it.title }}"
    ).joinToString(", ")

    /** A tap on the notification (no [button]) or on its button of that title: the system sends its PendingIntent. */
    fun tap(button: String) {
        val n = notification() ?: error("no notification shown")
        (if (button.isEmpty()) n.contentIntent else n.actions.first { it.title.toString() == button }.actionIntent).send()
    }

    /** Runs the unique work [name] as WorkManager's processor does once its period and constraints are met: its worker,
     *  made by the configured factory with the work's parameters; true if the worker succeeded. */
    fun runWork(name: String): Boolean {
        var succeeded = false
        // as WorkManager does, off the main thread (its database refuses the main thread)
        offMainThread {
            val wm = WorkManagerImpl.getInstance(app)
            val id = wm.getWorkInfosForUniqueWork(name).get().single().id
            val spec = wm.workDatabase.workSpecDao().getWorkSpec(id.toString())!!
            val config = wm.configuration
            val parameters = WorkerParameters(id, spec.input, emptyList(), WorkerParameters.RuntimeExtras(), spec.runAttemptCount,
                config.executor, wm.workTaskExecutor, config.workerFactory, WorkProgressUpdater(wm.workDatabase, wm.workTaskExecutor),
                WorkForegroundUpdater(wm.workDatabase, wm.processor, wm.workTaskExecutor))
            val worker = config.workerFactory.createWorkerWithDefaultFallback(app, spec.workerClassName, parameters)!!
            succeeded = worker.startWork().get() is ListenableWorker.Result.Success
        }
        return succeeded
    }

    private fun service() = Robolectric.buildService(PushMessagingService::class.java).create().get()

    private fun offMainThread(block: () -> Unit) {
        var failure: Throwable? = null
        val thread = Thread { try { block() } catch (t: Throwable) { failure = t } }.apply { start() }
        while (thread.isAlive) { shadowOf(Looper.getMainLooper()).idle(); thread.join(10) }
        failure?.let { throw it }
    }

    private fun member(target: Any?, name: String): Any? =
        FirebaseMessaging::class.java.getDeclaredField(name).apply { isAccessible = true }.get(target)

    /** The WebView's browser engine (Chromium is not in this JVM): fetches the page that [web] was last asked to load
     *  and, when the page sends the browser on (an HTTP redirect), asks the WebView's client about the next address. */
    fun webPage(web: android.webkit.WebView) {
        val url = shadowOf(web).lastLoadedUrl
        var next: String? = null
        Thread { next = (java.net.URL(url).openConnection() as java.net.HttpURLConnection).run { instanceFollowRedirects = false; getHeaderField("Location") } }
            .apply { start(); join() }
        println("web page $url -> $next")
        next?.let { shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, it) }
    }
}
