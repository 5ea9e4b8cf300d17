/*
 * Builds a fresh LoyaltyCard, copying programName and cardNumber from the given one, because the
 * input and output share one type.
 */
package ru.torletor.tools.backend.entity_mapper

import ru.torletor.tools.backend.pojo.LoyaltyCard

internal object LoyaltyCardMapperFromDto {

	fun map(loyaltyCardDto: LoyaltyCard): LoyaltyCard {

		return LoyaltyCard(
															 programName = loyaltyCardDto.programName,
															 cardNumber = loyaltyCardDto.cardNumber
		)
	}
}
