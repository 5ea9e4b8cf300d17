/*
 * Builds the add-card request body from the success and failure URLs.
 */
package ru.torletor.tools.backend.entity_mapper

import ru.torletor.tools.backend.dto.AddCreditCardRequestBody

internal object AddCreditCardMapperToDto {

	/**
	 * returnUrL becomes the body's successUrl.
	 */
	fun map(returnUrL: String, failureUrl: String): AddCreditCardRequestBody {

		return AddCreditCardRequestBody(
															 successUrl = returnUrL,
															 failureUrl = failureUrl
		)
	}
}
