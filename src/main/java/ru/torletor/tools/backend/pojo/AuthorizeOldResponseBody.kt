/*
 * Gson reply carrying a nullable Status string and an optional array of Utkerror entries.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

class AuthorizeOldResponseBody(@SerializedName("Status") val phoneNumberBindingNeeded: String?,
                               @SerializedName("ErrorList") val errors: Array<Utkerror>?)
