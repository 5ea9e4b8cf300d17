package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

/**
 * Session token that authCodeTokenGet returns for a confirmed phone number.
 */
class AccessToken(@SerializedName("token") val token: String)
