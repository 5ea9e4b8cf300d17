/*
 * Params object whose single event string Gson serializes under the key event.
 */
package ru.torletor.tools.backend.dto

import com.google.gson.annotations.SerializedName

class FullScreenParams(
    @SerializedName("event")
    val event: String
)
