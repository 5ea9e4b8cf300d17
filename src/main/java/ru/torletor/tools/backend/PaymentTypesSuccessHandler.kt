/*
 * Maps the payment types response body through PaymentTypesResultMapperFromDto and passes the
 * result, typed as Any?, to the success callback.
 */
package ru.torletor.tools.backend

import ru.torletor.tools.backend.entity_mapper.PaymentTypesResultMapperFromDto
import ru.torletor.tools.backend.pojo.PaymentTypesResponseBody
import ru.torletor.tools.backend.pojo.Utkoresponse

/**
 * Обработчик успешного ответа на вызов метода
 * [BackendImpl.getPaymentTypes]
 */
internal class PaymentTypesSuccessHandler(private val onSuccess: (Any?) -> Unit) :
    (Utkoresponse<PaymentTypesResponseBody>) -> Unit {

    override fun invoke(response: Utkoresponse<PaymentTypesResponseBody>) {
        // A null body throws NullPointerException here, and onSuccess is then not called.
        val result = PaymentTypesResultMapperFromDto.map(response.body!!)
        onSuccess(result)
    }
}
