package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName

/**
 * @param appsFlyerEnabled включено ли использование appsflyer
 */
class OtherParams(
    @SerializedName("AppsFlyerEnabled")
    val appsFlyerEnabled: Boolean
)
