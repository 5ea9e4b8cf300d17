/*
 * Body naming the card to delete; Gson writes the Kotlin cardId under the key BindingId.
 */
package ru.torletor.tools.backend.dto

import com.google.gson.annotations.SerializedName

class DeleteCreditCardRequestBody(
    @SerializedName("BindingId")
    val cardId: String
)
