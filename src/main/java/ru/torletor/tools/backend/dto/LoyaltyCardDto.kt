/*
 * Gson-mapped loyalty card with a program name and identifier, both nullable in case the keys are
 * absent.
 */
package ru.torletor.tools.backend.dto

import com.google.gson.annotations.SerializedName

class LoyaltyCardDto(
    @SerializedName("ProgramName")
    val programName: String?,
    @SerializedName("Identifier")
    val identifier: String?

)
