/*
 * Turns a logout response into a call of a no-argument success callback.
 */
package ru.torletor.tools.backend

import ru.torletor.tools.backend.pojo.Utkoresponse

/**
 * Обработчик успешного ответа на вызов метода
 * [BackendImpl.logout]
 */
internal class LogoutSuccessHandler(private val onSuccess: () -> Unit) :
    (Utkoresponse<Utkoresponse.BaseBody>) -> Unit {

    /**
     * The response body is ignored, so its arrival alone triggers onSuccess.
     */
    override fun invoke(response: Utkoresponse<Utkoresponse.BaseBody>) {
        onSuccess()
    }
}
