/*
 * Translates a SocialLoginService into the server's numeric SocialNetworkId: VK is 5, OK is 8 and
 * FACEBOOK is 4.
 */
package ru.torletor.tools.backend.entity_mapper

import ru.torletor.for_customers.online_store.entities.SocialLoginService
import ru.torletor.tools.backend.dto.SocialLoginServiceDto

internal object SocialLoginServiceMapperToDto {

	fun map(socialLoginService: SocialLoginService): SocialLoginServiceDto {

		// The when is exhaustive, so a new enum constant needs a branch here before this compiles.
		val ordinal: Int = when (socialLoginService) {

			// GP and MR throw NotImplementedError, so callers must not pass them.
			SocialLoginService.GP, SocialLoginService.MR -> throw NotImplementedError()

			SocialLoginService.VK -> 5

			SocialLoginService.OK -> 8

			SocialLoginService.FACEBOOK -> 4
		}

		return SocialLoginServiceDto(ordinal)
	}
}
