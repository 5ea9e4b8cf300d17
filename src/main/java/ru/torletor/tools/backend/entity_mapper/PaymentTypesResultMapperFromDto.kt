/*
 * Turns the payment types response into a PaymentTypesResult holding the list and the default
 * type.
 */
package ru.torletor.tools.backend.entity_mapper

import ru.torletor.tools.backend.pojo.PaymentTypesResponseBody
import ru.torletor.tools.backend.pojo.PaymentTypesResult

internal object PaymentTypesResultMapperFromDto {

	fun map(responseBody: PaymentTypesResponseBody): PaymentTypesResult {

		// Both values are passed through unchanged, with no filtering or fallback.
		return PaymentTypesResult(
																			paymentTypes = responseBody.PaymentTypeList,
																			defaultPaymentType = responseBody.defaultPaymentType
		)
	}
}
