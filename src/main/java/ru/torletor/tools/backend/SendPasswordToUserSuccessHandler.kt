package ru.torletor.tools.backend

import ru.torletor.tools.backend.pojo.Utkoresponse

/**
 * Обработчик ответа на [BackendImpl.sendPasswordToUser].
 * Если придет успешный ответ, считаем что сообщение с паролем отправлено.
 */
internal class SendPasswordToUserSuccessHandler(private val onSuccess: () -> Unit) :
    (Utkoresponse<Any>) -> Unit {

    /**
     * The response is never read, so its Any payload is never checked.
     */
    override fun invoke(response: Utkoresponse<Any>) = onSuccess()
}
