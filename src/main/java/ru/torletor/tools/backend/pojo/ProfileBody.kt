/*
 * Profile data for one user: personal details, contacts with confirmation flags, loyalty cards and
 * a default address, plus a derived full name and equality limited to a few fields.
 */
package ru.torletor.tools.backend.pojo

import ru.torletor.for_customers.online_store.entities.Gender

data class ProfileBody(
        val userId: Long,
        val avatarUrl: String? = null,
        val personalInformation: PersonalInformation,
        val unreadMessagesCount: Int,
        val contacts: Contacts,
        val loyaltyCards: Array<LoyaltyCard> = arrayOf(),
        val defaultAddress: UserAddress?,
) {

    data class PersonalInformation(
            val name: String,
            val surname: String,
            val gender: Gender? = null,
            val birthday: String? = null,
    )

    data class Contacts(
            val email: String? = null,
            val emailConfirmed: Boolean,
            val oldEmail: String? = null,
            val phone: String? = null,
            val phoneConfirmed: Boolean,
    )

    /**
     * Joins name and surname with one space, e.g. "Ann" and "Lee" give "Ann Lee"; an empty surname
     * leaves a trailing space.
     */
    val fullName: String
        get() = "${personalInformation.name} ${personalInformation.surname}"

    /**
     * Only userId, avatarUrl and loyaltyCards are compared, so profiles differing just in names,
     * contacts or address are equal; cards are compared element by element, not by array
     * reference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ProfileBody

        if (userId != other.userId) return false
        if (avatarUrl != other.avatarUrl) return false
        if (!loyaltyCards.contentEquals(other.loyaltyCards)) return false

        return true
    }

    /**
     * Hashes the same three fields as equals, cards by content, so equal profiles get equal
     * hashes.
     */
    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + (avatarUrl?.hashCode() ?: 0)
        result = 31 * result + loyaltyCards.contentHashCode()
        return result
    }
}
