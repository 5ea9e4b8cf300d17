/*
 * Reads a send-auth-code response: the "sent" flag becomes isSuccess, and "timeout" is kept as an
 * integer.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SendAuthCodeResponseBody(
        @field:SerializedName("sent")
        val isSuccess: Boolean,
        @field:SerializedName("timeout")
        val timeout: Int
) : Serializable
