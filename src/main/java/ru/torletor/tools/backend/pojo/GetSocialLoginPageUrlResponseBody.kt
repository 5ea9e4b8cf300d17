/*
 * Gson reply holding an optional AuthUrl string and an optional ErrorList of Utkerror entries.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

class GetSocialLoginPageUrlResponseBody(
        @SerializedName("AuthUrl") val socialLoginPageUrl: String?,
        @SerializedName("ErrorList") val errors: Array<Utkerror>?
)
