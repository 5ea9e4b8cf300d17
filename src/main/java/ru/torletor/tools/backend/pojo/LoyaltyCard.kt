/*
 * Serializable Gson model of a loyalty card; every field defaults to null so an empty instance can
 * be built, and programName and cardNumber are var so they can be changed afterwards.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class LoyaltyCard(
        @SerializedName("Id") val id: String? = null,
        @SerializedName("ProgramId") val programId: String? = null,
        @SerializedName("ProgramName") var programName: String? = null,
        @SerializedName("Identifier") var cardNumber: String? = null
) : Serializable
