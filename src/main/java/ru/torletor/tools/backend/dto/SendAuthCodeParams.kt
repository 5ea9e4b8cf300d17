/*
 * Data class carrying the phone number to send a code to, under the key phone.
 */
package ru.torletor.tools.backend.dto

import com.google.gson.annotations.SerializedName

data class SendAuthCodeParams(
    @SerializedName("phone")
    val phone: String
)
