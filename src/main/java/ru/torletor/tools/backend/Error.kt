package ru.torletor.tools.backend

import com.google.gson.annotations.SerializedName

/**
 * Error part of [LentaResponse].
 */
class Error(
    @SerializedName("code") val code: Int? = null,
    @SerializedName("message") val message: String = ""
)
