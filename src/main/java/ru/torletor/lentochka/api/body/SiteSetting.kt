package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName

/**
 * One record of the SiteSettingsGet answer; only its value is read.
 */
class SiteSetting {
    @SerializedName("Value")
    var value: String? = null
}
