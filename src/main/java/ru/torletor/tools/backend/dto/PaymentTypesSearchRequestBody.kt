/*
 * Body reporting whether the device supports Google Pay and Samsung Pay, under SupportGooglePay
 * and SupportSamsungPay.
 */
package ru.torletor.tools.backend.dto

import com.google.gson.annotations.SerializedName

class PaymentTypesSearchRequestBody(
    @SerializedName("SupportGooglePay")
    val supportsGooglePay: Boolean,
    @SerializedName("SupportSamsungPay")
    val supportsSamsungPay: Boolean
)
