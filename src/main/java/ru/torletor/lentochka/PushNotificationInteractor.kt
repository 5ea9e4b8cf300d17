/*
 * Turns an incoming push message into a system notification. processNotification parses the
 * message into NotificationData, and loadImage then either fetches the attachment on the main
 * thread or calls sendNotification at once. Both image callbacks also end in sendNotification,
 * with or without a bitmap. sendNotification builds a deep link from action and value, picks an
 * Intent by action and passes everything to createNotification, which posts on the default
 * channel. That channel is registered when the notification manager field is first set up, so it
 * exists before any notify call.
 */
package ru.torletor.lentochka

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.RemoteMessage
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.Objects

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import ru.torletor.chat_gui.external.EltebexChatFragment
import ru.torletor.lentochka.activity.BaseActivity
import ru.torletor.tools.ToolsModule
import timber.log.Timber

class PushNotificationInteractor @Inject constructor(@ApplicationContext val context: Context) {

    companion object {
        private const val PROMOCODE_ACTION = "promocode"
        private const val CHAT_ACTION = "chat"
        private const val STORE_ACTION = "store"
        const val DEFAULT_SCHEME = "lentochka://"
        // The image loader holds a target only weakly, and this interactor ends with its service,
        // so a pending target is kept here until its callback runs.
        private val pendingTargets = mutableSetOf<Target>()
    }

    /**
     * Set up eagerly, which also registers the default channel before the first notify.
     */
    var notificationManager: NotificationManager? = initNotificationManager(context)
    var image: Bitmap? = null

    fun processNotification(remoteMessage: RemoteMessage) {
        val incomingData = NotificationData(remoteMessage)
        loadImage(incomingData)
    }

    private fun loadImage(incomingData: NotificationData) {
        // Each outcome drops the target from pendingTargets before posting; a failed load still
        // posts, just without a picture.
        val target: Target = object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                pendingTargets.remove(this)
                sendNotification(incomingData, bitmap)
            }

            override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                pendingTargets.remove(this)
                sendNotification(incomingData, null)
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable) {}
        }

        if (!TextUtils.isEmpty(incomingData.attachmentUrl)) {
            // Picasso's into must run on the main thread; runBlocking waits only until the request
            // is started, and the bitmap arrives later through the target.
            runBlocking(Dispatchers.Main) {
                pendingTargets.add(target)
                Picasso.get()
                        .load(incomingData.attachmentUrl)
                        .placeholder(context.getDrawable(R.drawable.ic_logo_lentochka)!!)
                        .into(target)
            }
        } else {
            // No attachment, so the notification is posted at once with no picture.
            sendNotification(incomingData, null)
        }
    }

    fun sendNotification(incomingData: NotificationData, image: Bitmap?) {

        // Stays null for store pushes, so only promocode and other actions pass a link on to the
        // criteria.
        var promocodeAction: Uri? = null
        val sb = StringBuffer()
        sb.append(DEFAULT_SCHEME)
        sb.append(incomingData.action)
        if (incomingData.value.isNotEmpty()) {
            sb.append("/")
            sb.append(incomingData.value)
        }
        val action: Intent
        when (incomingData.action) {
            // Promocode links go explicitly to BaseActivity; other actions, except store, become
            // an implicit VIEW intent that the system resolves.
            PROMOCODE_ACTION -> {
                promocodeAction = Uri.parse(sb.toString())
                action = Intent(context, BaseActivity::class.java)
                action.data = promocodeAction
            }
            STORE_ACTION -> {
                // Store pushes open the market listing right away, and the same Intent is then
                // reused for the notification below; a missing market app is only logged.
                action = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.torletor.lentochka"))
                action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    context.startActivity(action)
                } catch (e: ActivityNotFoundException) {
                    Timber.e(e)
                }
            }
            else -> {
                action = Intent(Intent.ACTION_VIEW)
                promocodeAction = Uri.parse(sb.toString())
                action.data = promocodeAction
            }
        }
        // Extras reuse the NotificationData key names. CLEAR_TOP together with SINGLE_TOP brings
        // back an existing instance of the target activity instead of stacking a new one.
        action.putExtra(Intent.EXTRA_RETURN_RESULT, true)
        action.putExtra(NotificationData.KEY_INITIATIVE_ID, incomingData.initiativeId)
        action.putExtra(NotificationData.KEY_TRACKING_URL, incomingData.trackingUrl)
        action.putExtra(NotificationData.KEY_TITLE, incomingData.title)
        action.putExtra(NotificationData.KEY_CAMPAIGN_ID, incomingData.campaignId)
        action.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val criteria = CreateNotificationCriteria(incomingData.title, image, incomingData.action, incomingData.body, action, promocodeAction)
        // Chat pushes are not shown while the chat screen is open
        if (criteria.action == CHAT_ACTION && ToolsModule.providePreferencesApi().getLastScreen(UtkonosApplication.getApp()) == EltebexChatFragment::class.java.simpleName) {
            return
        }
        val notification = createNotification(criteria)
        if (notificationManager == null) {
            initNotificationManager(context)
        }
        // Id 0 is used for every post, so a new push replaces one that is still shown.
        notificationManager?.notify(0, notification)
    }

    private fun createNotification(createNotificationCriteria: CreateNotificationCriteria): Notification {
        val notificationIntent = createNotificationCriteria.intent
        // FLAG_ONE_SHOT lets a tap fire this PendingIntent only once.
        val intent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT)
        val largeIcon = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The channel id matches the channel registered in initNotificationManager.
        val builder = NotificationCompat.Builder(context, "default")
        builder.setSmallIcon(R.drawable.ic_push_notification)
                .setLargeIcon(largeIcon)
                .setContentTitle(createNotificationCriteria.title)
                .setContentText(createNotificationCriteria.body)
                .setStyle(NotificationCompat.BigTextStyle()
                        .bigText(createNotificationCriteria.body))
                .setColor(ContextCompat.getColor(context, R.color.styleLightActive))
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(intent)
        // A picture replaces the big-text style set above, because the builder keeps only the last
        // style.
        if (createNotificationCriteria.image != null) {
            builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(createNotificationCriteria.image))
        }
        // Only promocode pushes get the extra apply button.
        if (createNotificationCriteria.action == PROMOCODE_ACTION) {
            builder.addPromocodeAction(createNotificationCriteria.additionalAction)
        }
        return builder.build()
    }

    private fun NotificationCompat.Builder.addPromocodeAction(action: Uri?) {
        val intent = Intent(Intent.ACTION_VIEW)
        // With a null link, the button's VIEW intent carries no data.
        if (action != null) {
            intent.data = action
        }
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT)
        addAction(NotificationCompat.Action(ru.torletor.R.drawable.ic_utkonos_notification, context.getString(R.string.apply_non_capitalized), pendingIntent))
    }

    private fun initNotificationManager(context: Context): NotificationManager {
        // requireNonNull fails right away with NullPointerException if the service is missing.
        val notificationManager = Objects.requireNonNull(context.getSystemService(Context.NOTIFICATION_SERVICE)) as NotificationManager

        // Channels exist only from API 26; registering the same id again creates no duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel("default",
                    "Default channel", NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.description = "Default channel"
            notificationManager.createNotificationChannel(notificationChannel)
        }
        return notificationManager
    }
}
