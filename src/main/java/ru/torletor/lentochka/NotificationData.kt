/*
 * Reads one Firebase message into flat fields when it is built. Title and body come from the
 * notification payload when it has them, and from the data map otherwise; every other field comes
 * from the data map under the key constants below. PushNotificationInteractor builds one per
 * message and reuses these keys as Intent extra names.
 */
package ru.torletor.lentochka

import com.google.firebase.messaging.RemoteMessage
import ru.torletor.lentochka.utils.getOrEmpty

class NotificationData(remoteMessage: RemoteMessage) {

    var body: String
    var title: String
    var trackingUrl: String?
    var action: String
    var value: String
    var attachmentUrl: String
    var initiativeId: String?
    var campaignId: String

    init {
        val data = remoteMessage.data
        body = remoteMessage.notification?.body ?: data.getOrEmpty(KEY_BODY)
        title = remoteMessage.notification?.title ?: data.getOrEmpty(KEY_TITLE)
        trackingUrl = data.getOrEmpty(KEY_TRACKING_URL)
        // Only action has a fixed fallback: a message without this key is routed as main.
        action = data[KEY_ACTION] ?: DEFAULT_ACTION
        value = data.getOrEmpty(KEY_VALUE)
        attachmentUrl = data.getOrEmpty(KEY_ATTACHMENT_URL)
        initiativeId = data.getOrEmpty(KEY_INITIATIVE_ID)
        campaignId = data.getOrEmpty(KEY_CAMPAIGN_ID)
    }

    companion object {

        const val KEY_BODY = "body"
        const val KEY_TITLE = "title"
        const val KEY_TRACKING_URL = "trackingURL"
        const val KEY_ACTION = "action"
        const val KEY_VALUE = "value"
        const val KEY_ATTACHMENT_URL = "attachment_url"
        const val KEY_CAMPAIGN_ID = "campaign_id"
        const val KEY_INITIATIVE_ID = "initiative_id"

        private const val DEFAULT_ACTION = "main"
    }

}
