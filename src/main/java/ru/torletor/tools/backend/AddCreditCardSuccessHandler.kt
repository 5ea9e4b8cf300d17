/*
 * Wraps the caller's callback so a successful add-card response reaches it as an AddedCreditCard
 * built by AddCardResponseFromDto.
 */
package ru.torletor.tools.backend

import ru.torletor.tools.backend.entity_mapper.AddCardResponseFromDto
import ru.torletor.tools.backend.pojo.AddCardResponseBody
import ru.torletor.tools.backend.pojo.Utkoresponse

internal class AddCreditCardSuccessHandler(
    private val onSuccess: (AddedCreditCard?) -> Unit
) : (Utkoresponse<AddCardResponseBody>) -> Unit {
    override fun invoke(it: Utkoresponse<AddCardResponseBody>) {
        // A null body throws here and onSuccess is not called.
        onSuccess(AddCardResponseFromDto.map(it.body!!))
    }
}
