/*
 * Builds the body that sets a payment type as default, optionally naming a card identifier.
 */
package ru.torletor.tools.backend.entity_mapper

import ru.torletor.tools.backend.dto.SetPaymentTypeAsDefaultBody

internal object SetCreditCardAsDefaultMapperToDto {

	/**
	 * cardId may be null and is passed through as is.
	 */
	fun map(paymentTypeId: String, cardId: String?): SetPaymentTypeAsDefaultBody {

		return SetPaymentTypeAsDefaultBody(paymentTypeId = paymentTypeId,
																			 cardId = cardId)
	}
}
