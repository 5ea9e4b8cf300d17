/*
 * Builds the registration request body, sending only the phone taken from RegistrationData.
 */
package ru.torletor.tools.backend.entity_mapper

import ru.torletor.for_customers.online_store.entities.RegistrationData
import ru.torletor.tools.backend.dto.RegistrationDataDto

internal object RegistrationDataMapperToDto {

	fun map(registrationData: RegistrationData): RegistrationDataDto {

		return RegistrationDataDto(registrationData.phone)
	}
}
