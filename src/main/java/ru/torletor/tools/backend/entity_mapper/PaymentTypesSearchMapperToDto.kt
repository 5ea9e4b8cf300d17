/*
 * Builds the payment types search request from two readiness flags, one for Google Pay and one for
 * Samsung.
 */
package ru.torletor.tools.backend.entity_mapper

import ru.torletor.tools.backend.dto.PaymentTypesSearchRequestBody

internal object PaymentTypesSearchMapperToDto {

	fun map(isReadyToPayGooglePay: Boolean, isReadyToPaySamsung: Boolean): PaymentTypesSearchRequestBody {

		// Arguments are positional, so their order must match the constructor's parameters.
		return PaymentTypesSearchRequestBody(
																					isReadyToPayGooglePay,
																					isReadyToPaySamsung
		)
	}
}
