/*
 * Builds the app's ProfileBody from the server ProfileBodyDto, grouping fields into personal
 * information and contacts. It decodes the numeric gender and phone flag, reformats the birthday
 * for display and maps each loyalty card through LoyaltyCardMapperFromDto. Its gender and date
 * conversions run opposite to PersonalInformationMapperToKostyledDto: value 1 maps to the first
 * Gender constant, and yyyy-MM-dd dates become dd MMMM yyyy.
 */
package ru.torletor.tools.backend.entity_mapper

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import ru.torletor.for_customers.online_store.entities.Gender
import ru.torletor.tools.backend.dto.ProfileBodyDto
import ru.torletor.tools.backend.pojo.LoyaltyCard
import ru.torletor.tools.backend.pojo.ProfileBody
import ru.torletor.tools.backend.pojo.UserAddress

internal object ProfileBodyMapperFromDto {

	fun map(profileBodyDto: ProfileBodyDto): ProfileBody {

		val userId: Long = profileBodyDto.userId

		val avatarUrl: String? = profileBodyDto.avatarUrl

		val personalInformation: ProfileBody.PersonalInformation = run {
			val name: String = profileBodyDto.name
			val surname: String = profileBodyDto.surname
			// Zero or negative means no gender; otherwise value n picks Gender.values()[n - 1], so
			// 2 gives the second constant.
			val gender: Gender? = profileBodyDto.gender
																					?.takeIf {it > 0}
																					?.let {gender ->
																						 Gender.values()[gender - 1]
																					}
			val birthday: String? = profileBodyDto.birthday?.let(::convertServerDateToUserFriendly)

			ProfileBody.PersonalInformation(name, surname, gender, birthday)
		}

		val unreadMessagesCount: Int = profileBodyDto.unreadMessagesCount

		val contacts: ProfileBody.Contacts = run {
			// A non-empty emailChange is the value awaiting confirmation; when it is empty, the
			// current email is used instead.
			val emailOrPhoneToConfirm: String? = profileBodyDto.emailChange.takeIf {it.isNotEmpty()} ?:
																								profileBodyDto.email
			// Email counts as confirmed exactly when no change is pending.
			val emailConfirmed: Boolean = profileBodyDto.emailChange.isEmpty()
			val email: String? = profileBodyDto.email
			// An empty phone is treated as no phone.
			val phone: String? = profileBodyDto.phone?.takeIf {it.isNotEmpty()}
			// Only the value 1 marks the phone as confirmed.
			val phoneConfirmed: Boolean = profileBodyDto.phoneConfirmed.toBoolean()

			ProfileBody.Contacts(emailOrPhoneToConfirm,
																					 emailConfirmed,
																					 email,
																					 phone,
																					 phoneConfirmed)
		}

		val loyaltyCards: Array<LoyaltyCard> = profileBodyDto.loyaltyCardList
																												 .map(LoyaltyCardMapperFromDto::map)
																												 .toTypedArray()

		val address: UserAddress? = profileBodyDto.address

		return ProfileBody(userId, avatarUrl, personalInformation, unreadMessagesCount, contacts, loyaltyCards, address)
	}

	private fun convertServerDateToUserFriendly(date: String): String {

		val serverDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
		val userFriendlyDateFormat = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
		try {
			// With English month names, "1990-03-05" becomes "05 March 1990".
			return userFriendlyDateFormat.format(serverDateFormat.parse(date))
		} catch (e: ParseException) {
			e.printStackTrace()

			// Unparseable dates are shown as received.
			return date
		}
	}
}
