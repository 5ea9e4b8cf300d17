/*
 * Holds the list of site settings that Gson reads from the "SiteSettingsList" key; it is null when
 * that key is absent.
 */
package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class SiteSettingsList {
    @SerializedName("SiteSettingsList")
    private var siteSettingsList: ArrayList<SiteSetting>? = null

    fun getSiteSettingsList(): ArrayList<SiteSetting>? =
        siteSettingsList
}
