package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

/**
 * One entry of a response's ErrorList. The message is the text shown to the user.
 */
class Utkerror(
    @SerializedName("Code") val code: Int?,
    @SerializedName("Message") val message: String?
)
