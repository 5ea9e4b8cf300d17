/*
 * An immutable holder of notification inputs; the image and the additional action URI may be null.
 */
package ru.torletor.lentochka

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri

class CreateNotificationCriteria(
        val title: String, val image: Bitmap?,
        val action: String, val body: String,
        val intent: Intent, val additionalAction: Uri?
)
