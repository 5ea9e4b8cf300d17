/*
 * Gson body sending a social network as the numeric SocialNetworkId field.
 */
package ru.torletor.tools.backend.dto

import com.google.gson.annotations.SerializedName

class SocialLoginServiceDto(
		@SerializedName("SocialNetworkId") val ordinal: Int
)
