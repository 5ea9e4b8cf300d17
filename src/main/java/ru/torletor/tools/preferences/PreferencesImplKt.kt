/*
 * Holds the preference key names and the name of the plain preferences file shared by
 * PreferencesImpl, plus a shortcut for opening that file in private mode.
 */
package ru.torletor.tools.preferences

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

internal const val KEY_LAST_SCREEN = "last_screen"
internal const val KEY_PREVIOUS_SCREEN = "previous_screen"
/**
 * The stored key string differs from the constant's name. isFirstApplicationLaunch reads an int
 * under it.
 */
internal const val KEY_IS_FIRST_APP_LAUNCH = "app_version"
internal const val KEY_DEVICE_ID = "device_id"
internal const val IS_PASSED_ADDRESS_SELECTION = "is_passed_address_selection"
internal const val ENVIRONMENT = "environment"
internal const val CUSTOM_SERVER_NAME = "custom_server_name"
internal const val SORTING_CHANGED = "sorting_changed"
internal const val UTKOPREFERENCES = "utkonos_prefs"
internal const val SITE_SETTING_AGREE_TEXT = "site_setting_agree_text"
/**
 * Returns the same file that the Context-based methods open through UTKOPREFERENCES.
 */
internal fun Application.getUtkopreferences(): SharedPreferences {
    return getSharedPreferences(UTKOPREFERENCES, Context.MODE_PRIVATE)
}
