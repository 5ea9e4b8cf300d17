/*
 * Holds a client version check reply decoded by Gson from PascalCase JSON keys, including a flag
 * telling whether to show a modal.
 */
package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ClientVersionSupportCheck(
    @SerializedName("Id")
    val id: String,
    @SerializedName("Updated")
    val updated: String,
    @SerializedName("Version")
    val version: String,
    @SerializedName("Description")
    val description: String,
    @SerializedName("ShowModal")
    val showModal: Boolean
) : Serializable
