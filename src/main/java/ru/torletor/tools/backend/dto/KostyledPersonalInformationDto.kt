/*
 * Gson-mapped personal details in which email, gender id and birthday are nullable, while name and
 * surname are required. Birthday uses the key Birthday, whereas ProfileBodyDto uses BirthDate.
 */
package ru.torletor.tools.backend.dto

import com.google.gson.annotations.SerializedName

class KostyledPersonalInformationDto(
    @SerializedName("Email")
    val email: String?,
    @SerializedName("Name")
    val name: String,
    @SerializedName("Surname")
    val surname: String,
    @SerializedName("SexId")
    val gender: Int?,
    @SerializedName("Birthday")
    val birthday: String?
)
