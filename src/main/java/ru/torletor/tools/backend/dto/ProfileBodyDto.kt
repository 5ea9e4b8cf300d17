/*
 * Gson-mapped user profile combining identity, contact confirmation flags, avatar, loyalty cards,
 * unread message count and an optional address.
 */
package ru.torletor.tools.backend.dto

import com.google.gson.annotations.SerializedName
import ru.torletor.tools.backend.pojo.LoyaltyCard
import ru.torletor.tools.backend.pojo.UserAddress

/**
 * The JSON key CardNumber fills userId as a Long. The confirmation flags are Ints, not Booleans.
 * Email, gender, birthday, phone and address are nullable, while the loyalty card array is
 * required.
 */
class ProfileBodyDto(
    @SerializedName("CardNumber")
    val userId: Long,
    @SerializedName("Email")
    val email: String?,
    @SerializedName("EmailConfirmed")
    val emailConfirmed: Int,
    @SerializedName("EmailChange")
    val emailChange: String,
    @SerializedName("Name")
    val name: String,
    @SerializedName("Surname")
    val surname: String,
    @SerializedName("SexId")
    val gender: Int?,
    @SerializedName("BirthDate")
    val birthday: String?,
    @SerializedName("Phone")
    val phone: String?,
    @SerializedName("PhoneConfirmed")
    val phoneConfirmed: Int,
    @SerializedName("Avatar")
    val avatarUrl: String,
    @SerializedName("LoyaltyCardList")
    val loyaltyCardList: Array<LoyaltyCard>,
    @SerializedName("UnreadMessagesCount")
    val unreadMessagesCount: Int,
    @SerializedName("Address")
    val address: UserAddress?
)
