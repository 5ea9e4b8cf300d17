/*
 * Serializable pair of payment types and default selection, without errors.
 */
package ru.torletor.tools.backend.pojo

import java.io.Serializable

data class PaymentTypesResult(val paymentTypes: List<PaymentType>,
                              val defaultPaymentType: PaymentTypeData): Serializable
