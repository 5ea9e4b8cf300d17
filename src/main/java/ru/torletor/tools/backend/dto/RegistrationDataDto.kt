/*
 * Data class carrying only the phone number, under the key Phone.
 */
package ru.torletor.tools.backend.dto

import com.google.gson.annotations.SerializedName

data class RegistrationDataDto(
    @SerializedName("Phone")
    val phone: String
)
