/*
 * Holds an avatar update response, mapping "UserList" to avatar URL entries and "ErrorList" to
 * errors.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

class UpdateAvatarResponseBody(
        @field:SerializedName("UserList")
        val utkavatarUrls: Array<UtkavatarUrl>?,
        @field:SerializedName("ErrorList")
        val errors: Array<Utkerror>?
)
