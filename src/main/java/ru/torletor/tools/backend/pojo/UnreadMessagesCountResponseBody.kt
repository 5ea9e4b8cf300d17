/*
 * Holds the unread message count read from the JSON key "count".
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

class UnreadMessagesCountResponseBody(
        @field:SerializedName("count")
        val count: Int
)
