/*
 * Gson target for the payment-types reply, holding the types, the default selection and an error
 * array left null if "ErrorList" is missing.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

data class PaymentTypesResponseBody(@SerializedName("PaymentTypeList") val PaymentTypeList: List<PaymentType>,
                                    @SerializedName("DefaultPaymentType") val defaultPaymentType: PaymentTypeData,
                                    @SerializedName("ErrorList") val errors: Array<Utkerror>?)
