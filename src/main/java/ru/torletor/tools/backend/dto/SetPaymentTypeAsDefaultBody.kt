/*
 * Gson request body marking a payment type as default; the nullable cardId is sent under the
 * BindingId key.
 */
package ru.torletor.tools.backend.dto

import com.google.gson.annotations.SerializedName

class SetPaymentTypeAsDefaultBody(
		@SerializedName("PaymentTypeId") val paymentTypeId: String,
		@SerializedName("BindingId") val cardId: String?
)
