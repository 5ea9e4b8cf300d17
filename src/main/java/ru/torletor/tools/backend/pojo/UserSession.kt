/*
 * Holds a session's "Created" value and a reassignable "AuthToken" string.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

class UserSession(
    @field:SerializedName("Created")
        val created: String,
    @field:SerializedName("AuthToken")
        var authToken: String
)
