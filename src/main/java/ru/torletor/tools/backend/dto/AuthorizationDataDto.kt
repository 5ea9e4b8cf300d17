/*
 * Gson-mapped credentials holding login, password and phone, all required, serialized under the
 * capitalized keys Login, Password and Phone.
 */
package ru.torletor.tools.backend.dto

import com.google.gson.annotations.SerializedName

class AuthorizationDataDto(
    @SerializedName("Login")
    val login: String,
    @SerializedName("Password")
    val password: String,
    @SerializedName("Phone")
    val phone: String
)
