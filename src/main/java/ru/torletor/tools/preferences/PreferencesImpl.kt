/*
 * Implements PreferencesApi as a singleton over one SharedPreferences file named by
 * UTKOPREFERENCES, opened either through Application.getUtkopreferences() or directly from a
 * Context. Every setter writes with apply(), so the write reaches disk in the background while
 * later reads in the same process already see it. Screen history is a two-slot chain:
 * setLastScreen first moves the current last screen into the previous slot, then stores the new
 * one. The device id is created on first request and stored from then on.
 */
package ru.torletor.tools.preferences

import android.app.Application
import android.content.Context
import androidx.core.content.edit
import ru.torletor.tools.backend.ServerManager
import java.util.UUID

internal object PreferencesImpl: PreferencesApi {
    override fun setPreviousScreen(application: Application, previousScreen: String?) {
        val prefs = application.getUtkopreferences()
        // A null screen is stored as "unknown", which is the same text the getters return when
        // nothing is stored, so callers cannot tell the two cases apart.
        prefs.edit()
            .putString(KEY_PREVIOUS_SCREEN, previousScreen ?: "unknown")
            .apply()
    }

    override fun getLastScreen(application: Application): String? {
        val prefs = application.getUtkopreferences()
        return prefs.getString(KEY_LAST_SCREEN, "unknown")
    }

    override fun getPreviousScreen(application: Application): String? {
        val prefs = application.getUtkopreferences()
        return prefs.getString(KEY_PREVIOUS_SCREEN, "unknown")
    }

    override fun setLastScreen(application: Application, lastScreen: String?) {
        // This must run before the new value is written, or the previous slot would receive the
        // new screen. For example, with last = "Home", setLastScreen("Cart") leaves previous =
        // "Home" and last = "Cart".
        setPreviousScreen(application = application, previousScreen = getLastScreen(application = application))
        val prefs = application.getUtkopreferences()
        prefs.edit()
            .putString(KEY_LAST_SCREEN, lastScreen ?: "unknown")
            .apply()
    }

    override fun isFirstApplicationLaunch(application: Application): Boolean {
        val prefs = application.getUtkopreferences()
        // Returns true for as long as no int is stored under KEY_IS_FIRST_APP_LAUNCH, because -1
        // is used as the marker for a missing value.
        return prefs.getInt(KEY_IS_FIRST_APP_LAUNCH, -1) == -1
    }

    override fun getDeviceId(application: Application): String {
        val prefs = application.getUtkopreferences()
        // Generates the id once as "A-" followed by a random UUID and keeps it. Later calls return
        // the stored value until the app data is cleared.
        var deviceId = prefs.getString(KEY_DEVICE_ID, null)
        if (deviceId == null) {
            deviceId = "A-${UUID.randomUUID()}"
            prefs.edit()
                .putString(KEY_DEVICE_ID, deviceId)
                .apply()
        }
        return deviceId
    }

    override fun getSiteSettingAgreeText(application: Application): String? {
        val prefs = application.getUtkopreferences()
        // When no text has been stored, this built-in default is returned.
        return prefs.getString(
            SITE_SETTING_AGREE_TEXT,
            "\u042f \u0441\u043e\u0433\u043b\u0430\u0441\u0435\u043d(\u0430) \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u044c \u0441\u043a\u0438\u0434\u043a\u0443 10% \u043d\u0430 \u043f\u0435\u0440\u0432\u044b\u0435 3 \u0437\u0430\u043a\u0430\u0437\u0430 \u0438 \u0431\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u0443\u044e \u0434\u043e\u0441\u0442\u0430\u0432\u043a\u0443, \u0430 \u0442\u0430\u043a\u0436\u0435 \u0434\u0440\u0443\u0433\u0438\u0435 \u0432\u044b\u0433\u043e\u0434\u043d\u044b\u0435 \u043f\u0440\u0435\u0434\u043b\u043e\u0436\u0435\u043d\u0438\u044f!"
        )
    }

    override fun setSiteSettingAgreeText(application: Application, agreeText: String?) {
        val prefs = application.getUtkopreferences()
        // Per SharedPreferences, putting null removes the key, so a null agreeText makes the
        // getter return its built-in default again.
        prefs.edit()
            .putString(SITE_SETTING_AGREE_TEXT, agreeText)
            .apply()
    }
    override fun isPassedAddressSelection(context: Context): Boolean {
        val prefs = context.getSharedPreferences(UTKOPREFERENCES, Context.MODE_PRIVATE)
        return prefs.getBoolean(IS_PASSED_ADDRESS_SELECTION, false)
    }

    override fun setPassedAddressSelection(context: Context, isPassed: Boolean) {
        val prefs = context.getSharedPreferences(UTKOPREFERENCES, Context.MODE_PRIVATE)
        // The core-ktx edit block applies its changes with apply() unless commit = true is passed.
        prefs.edit {
            putBoolean(IS_PASSED_ADDRESS_SELECTION, isPassed)
        }
    }

    override fun getEnvironment(context: Context): String? {
        val prefs =
            context.getSharedPreferences(UTKOPREFERENCES, Context.MODE_PRIVATE)
        // Falls back to the name of ServerManager.ServerEnvironment.Production when no environment
        // has been set.
        return prefs.getString(ENVIRONMENT, ServerManager.ServerEnvironment.Production.name)
    }

    override fun setEnvironment(context: Context, environment: String) {
        val prefs = context.getSharedPreferences(UTKOPREFERENCES, Context.MODE_PRIVATE)
        prefs.edit()
            .putString(ENVIRONMENT, environment)
            .apply()
    }

    override fun setCustomServerName(context: Context, customServerName: String) {
        val prefs = context.getSharedPreferences(UTKOPREFERENCES, Context.MODE_PRIVATE)
        prefs.edit {
            putString(CUSTOM_SERVER_NAME, customServerName)
        }
    }

    override fun getCustomServerName(context: Context): String? {
        val prefs =
            context.getSharedPreferences(UTKOPREFERENCES, Context.MODE_PRIVATE)
        // Returns an empty string rather than null when no custom server name is stored.
        return prefs.getString(CUSTOM_SERVER_NAME, "")
    }

    override fun isSortingChanged(context: Context): Boolean {
        val prefs = context.getSharedPreferences(UTKOPREFERENCES, Context.MODE_PRIVATE)
        return prefs.getBoolean(SORTING_CHANGED, false)
    }

    override fun setSortingChanged(context: Context, changed: Boolean) {
        val prefs = context.getSharedPreferences(UTKOPREFERENCES, Context.MODE_PRIVATE)
        prefs.edit()
            .putBoolean(SORTING_CHANGED, changed)
            .apply()
    }
}
