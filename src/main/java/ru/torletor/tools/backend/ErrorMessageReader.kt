/*
 * Reads a response body's errors array by reflection and returns the message of its first
 * Utkerror. It returns null when no such field exists.
 */
package ru.torletor.tools.backend

import ru.torletor.tools.backend.pojo.Utkerror

/**
 * Возвращает текст ошибки.
 */
internal object ErrorMessageReader : (Any) -> String? {
    override fun invoke(getError: Any): String? {
        // declaredFields covers only the body's own class, so an errors field that is inherited is
        // not found.
        val errors = getError.javaClass.declaredFields.find { it.name == "errors" }
        if (errors != null) {
            errors.isAccessible = true
            val result = errors.get(getError).let { it as Array<Utkerror>? }?.first()?.message
            // The authorization-required message also sets userIsAuthorized to false and notifies
            // its listeners.
            if (result == "Необходима авторизация") {
                BackendImpl.userIsAuthorized.setValueAndCallListener(false)
            }
            return result
        }
        return null
    }
}
