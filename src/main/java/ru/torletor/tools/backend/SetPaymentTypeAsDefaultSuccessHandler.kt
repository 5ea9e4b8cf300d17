/*
 * Reports that a default payment type was set through a no-argument callback, without looking at
 * the response body.
 */
package ru.torletor.tools.backend

import ru.torletor.tools.backend.pojo.Utkoresponse

/**
 * Обработчик успешного ответа на вызов метода
 * [BackendImpl.setPaymentTypeAsDefault]
 */
internal class SetPaymentTypeAsDefaultSuccessHandler(private val onSuccess: () -> Unit) :
    (Utkoresponse<Utkoresponse.BaseBody>) -> Unit {

    override fun invoke(response: Utkoresponse<Utkoresponse.BaseBody>) = onSuccess()
}
