/*
 * Lists the article keys; Gson turns each JSON string given in @SerializedName into its constant
 * and writes the constant back as that string.
 */
package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName
import java.io.Serializable

enum class ArticleShortcut:Serializable {

    /**
     * Only the annotation string sets the wire value, so renaming a constant keeps the JSON
     * unchanged while editing the string does not.
     */
    @SerializedName("delivery_round_clock_delivery")
    DELIVERY_TIME,

    @SerializedName("delivery_pay_only_liked")
    DELIVERY_PAY,

    @SerializedName("delivery_gentle_delivery")
    DELIVERY_GENTLE,

    @SerializedName("payment_bank_card")
    PAYMENT_CARD,

    @SerializedName("payment_cash")
    PAYMENT_CASH,

    @SerializedName("payment_mobile_app")
    PAYMENT_MOBILE,

    @SerializedName("foodbox_delivery_cost")
    FOODBOX_COST,

    @SerializedName("foodbox_delivery_time")
    FOODBOX_TIME,

    @SerializedName("foodbox_payment")
    FOODBOX_PAYMENT,

    @SerializedName("dvd_mobile")
    DVD_MOBILE

}
