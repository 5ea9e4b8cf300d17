/*
 * Wraps an address identifier in the request body that sets the target address.
 */
package ru.torletor.tools.backend.entity_mapper

import ru.torletor.tools.backend.dto.SetTargetAddressRequestBody

internal object SetTargetAddressMapperToDto {

	fun map(addressId: String): SetTargetAddressRequestBody {

		return SetTargetAddressRequestBody(
																			addressId = addressId
		)
	}
}
