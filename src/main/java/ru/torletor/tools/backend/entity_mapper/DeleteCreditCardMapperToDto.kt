/*
 * Wraps a card identifier in the request body used to delete a card.
 */
package ru.torletor.tools.backend.entity_mapper

import ru.torletor.tools.backend.dto.DeleteCreditCardRequestBody

internal object DeleteCreditCardMapperToDto {

	fun map(cardId: String): DeleteCreditCardRequestBody {

		return DeleteCreditCardRequestBody(
															 cardId = cardId
		)
	}
}
