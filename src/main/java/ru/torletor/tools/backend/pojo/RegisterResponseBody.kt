/*
 * Holds a registration response parsed from JSON: the session token, the user list read as
 * authorization data, and any error list.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

import ru.torletor.tools.backend.dto.AuthorizationDataDto

class RegisterResponseBody(
    @field:SerializedName("SessionToken")
        val sessionToken: String?,
    @field:SerializedName("UserList")
        val authorizationDatas: Array<AuthorizationDataDto>?,
    @field:SerializedName("ErrorList")
        val errors: Array<Utkerror>?)
