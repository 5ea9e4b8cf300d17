package ru.torletor.tools.backend

import ru.torletor.tools.backend.pojo.Utkoresponse

/**
 * Обработчик успешного ответа на вызов метода
 * [BackendImpl.init]
 */
internal class InitSuccessHandler(private val onSuccess: () -> Unit) :
    (Utkoresponse<Any?>) -> Unit {

    /**
     * The response is not read; reaching this handler alone signals completed init.
     */
    override fun invoke(response: Utkoresponse<Any?>) =
        onSuccess()
}
