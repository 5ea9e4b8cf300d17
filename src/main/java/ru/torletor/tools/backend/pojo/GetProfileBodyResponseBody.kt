/*
 * Gson reply that maps UserList to a nullable ProfileBodyDto array and ErrorList to a nullable
 * Utkerror array, so readers must handle either being absent.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

import ru.torletor.tools.backend.dto.ProfileBodyDto

class GetProfileBodyResponseBody(@SerializedName("UserList")  val profileBodies: Array<ProfileBodyDto>?,
                                 @SerializedName("ErrorList")  val errors: Array<Utkerror>?)
