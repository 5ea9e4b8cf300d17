/*
 * Gson request body carrying an address identifier, serialized under the Address key.
 */
package ru.torletor.tools.backend.dto

import com.google.gson.annotations.SerializedName

class SetTargetAddressRequestBody(
		@SerializedName("Address") val addressId: String
)
