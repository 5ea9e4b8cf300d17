/*
 * Generic Gson envelope holding a session Head and a body of type B. Errors can come either at top
 * level, under the field name "errors", or inside a body extending BaseBody.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

class Utkoresponse<B>(
    @SerializedName("Head") val head: Head?,
    @SerializedName("Body") val body: B?,

    val errors: Array<Utkerror>? = null
) {

    class Head(
        @SerializedName("SessionToken") val accessToken: String?,
        @SerializedName("SessionGroups") val sessionGroups: Array<String>?
    )

    open class BaseBody(@SerializedName("ErrorList") val errors: Array<Utkerror>?) {

        /**
         * Only the first error's message is exposed. It is null when the list is null or empty.
         */
        val error: String? get() = errors?.firstOrNull()?.message
    }
}
