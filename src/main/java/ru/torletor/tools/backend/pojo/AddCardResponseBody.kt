/*
 * Gson maps a JSON reply's FormUrl and Success keys onto two read-only properties.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

class AddCardResponseBody(
        @SerializedName("FormUrl") val formUrl: String,
        @SerializedName("Success") val isSuccessful: Boolean
)
