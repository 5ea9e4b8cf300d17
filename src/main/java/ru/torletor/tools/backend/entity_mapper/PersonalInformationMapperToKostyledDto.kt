/*
 * Converts profile personal information plus an email into the Kostyled DTO sent to the server. It
 * turns the gender enum into a 1-based number and the display birthday into yyyy-MM-dd. map builds
 * the DTO and calls fromFriendlyToServerDate only for non-empty birthdays.
 */
package ru.torletor.tools.backend.entity_mapper

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import ru.torletor.tools.backend.dto.KostyledPersonalInformationDto
import ru.torletor.tools.backend.pojo.ProfileBody

internal object PersonalInformationMapperToKostyledDto {

	fun map(personalInformation: ProfileBody.PersonalInformation, email: String): KostyledPersonalInformationDto {

		val name: String = personalInformation.name
		val surname: String = personalInformation.surname
		// Ordinal 0 becomes 1, ordinal 1 becomes 2, and a null gender stays null.
		val gender: Int? = personalInformation.gender?.let {it.ordinal + 1}
		// An empty birthday becomes null instead of being parsed.
		val birthday: String? = personalInformation.birthday?.takeIf {it.isNotEmpty()}
																													?.let(::fromFriendlyToServerDate)

		return KostyledPersonalInformationDto(
																						 email,
																						 name,
																						 surname,
																						 gender,
																						 birthday
		)
	}

	private fun fromFriendlyToServerDate(birthday: String): String {

		val serverDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
		val userFriendlyDateFormat = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
		try {
			// Both formats use the device locale, so with English month names "05 March 1990"
			// gives "1990-03-05".
			return serverDateFormat.format(userFriendlyDateFormat.parse(birthday))
		} catch (e: ParseException) {
			e.printStackTrace()

			// On a parse failure the text is sent unchanged.
			return birthday
		}
	}
}
