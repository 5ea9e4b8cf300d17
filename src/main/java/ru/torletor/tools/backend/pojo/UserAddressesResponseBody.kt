/*
 * Holds the address list from "UserAddressList" and passes the error array to the BaseBody
 * constructor.
 */
package ru.torletor.tools.backend.pojo

import com.google.gson.annotations.SerializedName

class UserAddressesResponseBody(
        @field:SerializedName("UserAddressList")
        val result: List<UserAddress>?,
        errors: Array<Utkerror>?
) : Utkoresponse.BaseBody(errors)
