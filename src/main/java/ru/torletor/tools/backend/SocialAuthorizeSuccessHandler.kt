/*
 * Tells the caller whether a social authorization still needs a phone number bound.
 */
package ru.torletor.tools.backend

import ru.torletor.tools.backend.pojo.AuthorizeOldResponseBody
import ru.torletor.tools.backend.pojo.Utkoresponse

internal class SocialAuthorizeSuccessHandler(
    private val onSuccess: (Boolean) -> Unit
) : (Utkoresponse<AuthorizeOldResponseBody>) -> Unit {
    override fun invoke(it: Utkoresponse<AuthorizeOldResponseBody>) {
        // True only for the exact value request_phone; a null or any other value gives false, and
        // a null body throws.
        onSuccess(it.body!!.phoneNumberBindingNeeded == "request_phone")
    }
}
