/*
 * Data class pairing a phone number with its received code, serialized as phone and code.
 */
package ru.torletor.tools.backend.dto

import com.google.gson.annotations.SerializedName

data class GetSessionTokenParams(
    @SerializedName("phone")
    val phone: String,
    @SerializedName("code")
    val code: String
)
