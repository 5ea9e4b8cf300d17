/*
 * Reports a successful authorize call to the caller and ignores the AuthorizeOldResponseBody
 * completely.
 */
package ru.torletor.tools.backend

import ru.torletor.tools.backend.pojo.AuthorizeOldResponseBody
import ru.torletor.tools.backend.pojo.Utkoresponse

internal class AuthorizeSuccessHandler(
    private val onSuccess: () -> Unit
) : (Utkoresponse<AuthorizeOldResponseBody>) -> Unit {
    override fun invoke(it: Utkoresponse<AuthorizeOldResponseBody>) = onSuccess()
}
