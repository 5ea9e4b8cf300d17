/*
 * Models a user record for JSON parsing and Serializable transfer, including the address and the
 * loyalty card list.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class User : Serializable {

    @JvmField var Avatar: String = ""
    @JvmField var CardNumber: String = ""
    @JvmField var Name: String = ""
    @JvmField var Surname: String = ""
    @JvmField var Email: String = ""
    @JvmField var EmailChange: String = ""
    @JvmField var Phone: String = ""
    @JvmField var BirthDate: String? = null
    @JvmField var LoyalClient: Boolean = false
    @JvmField var PhoneConfirmed: Int = 0
    @SerializedName("UnreadMessagesCount")
    var unreadMessagesCount: Int = 0
    @JvmField var HasCertificate: Boolean = false

    @SerializedName("Address")
    var address: UserAddress? = null

    @SerializedName("LoyaltyCardList")
    @JvmField var loyaltyCards: ArrayList<LoyaltyCard>? = null

}
