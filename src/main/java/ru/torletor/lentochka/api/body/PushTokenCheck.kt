/*
 * Serializable Gson body holding one push token, empty until it is assigned.
 */
package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PushTokenCheck : Serializable {
    @SerializedName("Token")
    var token: String = ""
}
