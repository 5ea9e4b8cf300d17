/*
 * Sends each Retrofit result of a backend call to one of two callbacks: onSuccess gets the
 * Utkoresponse, and onError gets a user-facing message. Answers that arrive are logged, their head
 * goes to BackendImpl.process, and their body is then checked by ErrorMessageReader. If the body
 * holds an error message, that message goes to onError instead of onSuccess.
 */
package ru.torletor.tools.backend

import com.google.gson.stream.MalformedJsonException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.torletor.tools.backend.pojo.Utkoresponse

internal class EnvelopeCallback(
    private val thisEnqueue: Call<Any>,
    private val onSuccess: (Utkoresponse<*>) -> Unit?,
    private val onError: (String) -> Unit
) : Callback<Any> {
    override fun onFailure(call: Call<Any>, t: Throwable) {
        val methodName = BackendImpl.methodName(call)
        // For SaveActivityPoint any failure, and for the other methods here an answer that came but
        // can't be read, is reported as success with empty head and body, so the caller sees no
        // error. A transport failure of those other methods is reported as one.
        val unreadableAnswer = t is java.io.EOFException || t is MalformedJsonException || t is com.google.gson.JsonSyntaxException
        if (methodName == "SaveActivityPoint" || unreadableAnswer && (methodName == "UserModify" || methodName == "PaymentTypeSaveDefault" || methodName == "PaymentBindingRemove" || methodName == "EmailChangeCancel")) {
            onSuccess(Utkoresponse(Utkoresponse.Head(null, null), Utkoresponse.BaseBody(null)))
        } else {
            // The result is logged as the exception's simple class name, for example
            // SocketTimeoutException.
            BackendImpl.monitoring.responseResult(methodName, t.javaClass.simpleName)
            // Only MalformedJsonException gets the request-execution message. Every other failure
            // gets the connection message, including EOFException or JsonSyntaxException from
            // methods not named above.
            if (t is MalformedJsonException) {
                onError("Ошибка выполнения запроса")
            } else {
                onError("Подключение не удалось. Проверьте интернет-соединение.")
            }
            BackendImpl.monitoring.responseError(methodName, call.request().url.toString(), t.localizedMessage)
        }
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        // A null body counts as a connection failure, and the method name here comes from
        // thisEnqueue rather than from call.
        if (response.body() === null) {
            BackendImpl.monitoring.responseError(BackendImpl.methodName(thisEnqueue), NullPointerException("response.body() == null"))
            onError("Подключение не удалось. Проверьте интернет-соединение.")
        } else response.body()?.let { it as Utkoresponse<*>? }?.let { it1 ->
            val methodName = BackendImpl.methodName(call)
            BackendImpl.monitoring.responseResult(methodName, "success")
            // The head is processed before the error check, so it is handled even when the body
            // then reports an error.
            it1.head?.let { BackendImpl.process(it, methodName) }
            // ErrorMessageReader yields null when the body has no errors field or a null array,
            // and control then falls through to onSuccess.
            it1.body?.let { ErrorMessageReader(it) }?.let { error ->
                onError(error)
                // This is a non-local return from onResponse, so onSuccess is not called after
                // onError.
                return
            }
            onSuccess(it1)
        }
    }
}
