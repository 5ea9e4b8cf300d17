/*
 * Pulls the social login page URL string out of the response and passes it to the callback.
 */
package ru.torletor.tools.backend

import ru.torletor.tools.backend.pojo.GetSocialLoginPageUrlResponseBody
import ru.torletor.tools.backend.pojo.Utkoresponse

/**
 * Обработчик успешного ответа на вызов метода
 * [BackendImpl.getSocialLoginPageUrl]
 */
internal class SocialLoginPageUrlSuccessHandler(private val onSuccess: (String) -> Unit) :
    (Utkoresponse<GetSocialLoginPageUrlResponseBody>) -> Unit {

    /**
     * A null body or null URL throws NullPointerException instead of calling onSuccess.
     */
    override fun invoke(response: Utkoresponse<GetSocialLoginPageUrlResponseBody>) =
        onSuccess(response.body!!.socialLoginPageUrl!!)
}
