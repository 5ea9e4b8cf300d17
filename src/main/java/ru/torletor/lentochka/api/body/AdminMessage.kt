/*
 * Gson model of an admin message, mapped from capitalised JSON keys and Serializable. children is
 * a mutable list of further AdminMessage objects and is null by default. The integer read flag and
 * the plain or HTML text are read through the helpers below.
 */
package ru.torletor.lentochka.api.body

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

data class AdminMessage(
        @SerializedName("Id") val id: String,
        @SerializedName("ParentId") val parentId:String?,
        @SerializedName("FromAdmin") val fromAdmin:Int,
        @SerializedName("AdminName") val adminName:String ,
        @SerializedName("Message") val _message:String,
        @SerializedName("Date") val date:String,
        @SerializedName("MessageHtml")var messageHtml:String,
        @SerializedName("isRead") val _isRead:Int,
        @SerializedName("PromoCode") val promoCode:String ,
        var children:ArrayList<AdminMessage>? = null) : Serializable {
    /**
     * Only exactly 1 counts as read; 0, 2 or any other value is unread.
     */
    fun isRead() = _isRead == 1
    /**
     * Prefers plain text, falls back to the HTML, then to "". For example, _message "" with
     * messageHtml "<b>Hi</b>" returns the HTML.
     */
    fun getMessage() = if(TextUtils.isEmpty(_message))
                           if (!TextUtils.isEmpty(messageHtml)) messageHtml else ""
                            else _message
}
