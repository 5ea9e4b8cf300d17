/*
 * Params listing the message ids to mark read, serialized under messageIds.
 */
package ru.torletor.tools.backend.dto

import com.google.gson.annotations.SerializedName

data class MarkAsReadParams(
    @SerializedName("messageIds")
    val messageIds: List<String>
)
