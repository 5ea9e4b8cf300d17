/*
 * Converts a LoyaltyCard into the LoyaltyCardDto sent to the server.
 */
package ru.torletor.tools.backend.entity_mapper

import ru.torletor.tools.backend.dto.LoyaltyCardDto
import ru.torletor.tools.backend.pojo.LoyaltyCard

internal object LoyaltyCardMapperToDto {

	/**
	 * The card number travels as the DTO's identifier field.
	 */
	fun map(loyaltyCard: LoyaltyCard): LoyaltyCardDto {

		return LoyaltyCardDto(
															 programName = loyaltyCard.programName,
															 identifier = loyaltyCard.cardNumber
		)
	}
}
