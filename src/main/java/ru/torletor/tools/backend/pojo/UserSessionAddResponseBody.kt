/*
 * Holds the sessions from "UserSessionList" and passes the error array to BaseBody.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

class UserSessionAddResponseBody(
    @field:SerializedName("UserSessionList")
    val userSessions: ArrayList<UserSession>?,
    errors: Array<Utkerror>?) : Utkoresponse.BaseBody(errors)
