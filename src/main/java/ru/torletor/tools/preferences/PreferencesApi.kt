/*
 * Declares the storage contract for plain app preferences: screen history, first-launch state,
 * device id, a consent text, address-selection and sorting flags, and the backend environment and
 * custom server name.
 */
package ru.torletor.tools.preferences

import android.app.Application
import android.content.Context

interface PreferencesApi {
    fun setPreviousScreen(application: Application, previousScreen: String?)
    fun getLastScreen(application: Application): String?
    fun getPreviousScreen(application: Application): String?
    fun setLastScreen(application: Application, lastScreen: String?)
    fun isFirstApplicationLaunch(application: Application): Boolean
    fun getDeviceId(application: Application): String
    fun getSiteSettingAgreeText(application: Application): String?
    fun setSiteSettingAgreeText(application: Application, agreeText: String?)
    /**
     * The methods from here on take any Context rather than an Application, but the implementation
     * reads the same preferences file either way.
     */
    fun isPassedAddressSelection(context: Context): Boolean
    fun setPassedAddressSelection(context: Context, isPassed: Boolean)
    fun getEnvironment(context: Context): String?
    fun setEnvironment(context: Context, environment: String)
    fun setCustomServerName(context: Context, customServerName: String)
    fun getCustomServerName(context: Context): String?
    fun isSortingChanged(context: Context): Boolean
    fun setSortingChanged(context: Context, changed: Boolean)
}
