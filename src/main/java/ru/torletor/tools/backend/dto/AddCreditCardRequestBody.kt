/*
 * Gson body carrying the success and failure redirect URLs for adding a card, under the keys
 * SuccessUrl and FailUrl.
 */
package ru.torletor.tools.backend.dto

import com.google.gson.annotations.SerializedName

class AddCreditCardRequestBody(
    @SerializedName("SuccessUrl")
    val successUrl: String,
    @SerializedName("FailUrl")
    val failureUrl: String
)
