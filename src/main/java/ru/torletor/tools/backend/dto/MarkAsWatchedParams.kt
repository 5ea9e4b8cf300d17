/*
 * Params naming one full-screen item; Gson writes screenId under the key bannerId.
 */
package ru.torletor.tools.backend.dto

import com.google.gson.annotations.SerializedName

data class MarkAsWatchedParams(
    @SerializedName("bannerId")
    val screenId: String
)
