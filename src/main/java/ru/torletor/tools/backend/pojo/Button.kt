/*
 * Serializable Gson model of one button whose raw type string stays private and is exposed only
 * through a computed Type enum.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Button(
        @SerializedName("id") val id: Long,
        @SerializedName("title") val title: String?,
        @SerializedName("action") val action: String,
        @SerializedName("type") private val _type: String
) : Serializable {
    // Unknown type values fall back to SUCCESS
    val type: Type
        get() {
            // The getter scans all three entries each time it is read and matches the wire string
            // case-sensitively: "cancel" gives CANCEL, while "Cancel" or "done" reaches the
            // fallback below.
            for (types in Type.values()) {
                if (types.type == _type) {
                    return types
                }
            }
            return Type.SUCCESS
        }

    enum class Type(val type: String) {
        SUCCESS("success"),
        CANCEL("cancel"),
        NEXT("next")
    }
}
