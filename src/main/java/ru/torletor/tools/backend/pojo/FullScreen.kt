/*
 * Serializable Gson model of one full-screen page: an optional title, description and image URL
 * (the imageUrl key is read into image) plus its list of Button models, which are Serializable
 * too.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FullScreen(
        @SerializedName("id") val id: Long,
        @SerializedName("title") val title: String?,
        @SerializedName("description") val description: String?,
        @SerializedName("imageUrl") val image: String?,
        @SerializedName("buttons") val buttons: List<Button>
) : Serializable
