/*
 * Turns a successful email-change-cancel response into a no-argument success callback and ignores
 * its contents.
 */
package ru.torletor.tools.backend

import ru.torletor.tools.backend.pojo.Utkoresponse

internal class EmailChangeCancelSuccessHandler(
    private val onSuccess: () -> Unit
) : (Utkoresponse<Utkoresponse.BaseBody?>) -> Unit {
    override fun invoke(it: Utkoresponse<Utkoresponse.BaseBody?>) = onSuccess()
}
