/*
 * Serializable Gson reply that groups FullScreen pages under one id and optional title, with an
 * isCancellable flag; the nested pages and buttons are all Serializable.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class FullScreensResponseBody(
        @SerializedName("id") val id: Long,
        @SerializedName("isCancellable") val isCancellable: Boolean,
        @SerializedName("title") val title: String?,
        @SerializedName("fullScreens") val fullScreens: List<FullScreen>
) : Serializable
