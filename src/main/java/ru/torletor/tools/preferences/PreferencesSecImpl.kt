/*
 * Implements PreferencesSecApi over encrypted SharedPreferences that are created on first use and
 * cached in the object. Each token method goes through getPrefs, so the encryption setup runs at
 * most once per process. Both getters return an empty string instead of null when no token is
 * stored.
 */
package ru.torletor.tools.preferences

import android.app.Application
import android.content.SharedPreferences
import androidx.core.content.edit

internal object PreferencesSecImpl : PreferencesSecApi {

    /**
     * Stays null until the first getPrefs call, and after that holds the encrypted instance for
     * all later calls.
     */
    private var prefs: SharedPreferences? = null

    /**
     * The object's monitor serialises first use, so two threads cannot both build the encrypted
     * preferences. The Application passed to the first call is the one used for creation. Any
     * exception thrown by the setup reaches the caller and leaves prefs null, so the next call
     * tries again.
     */
    @Synchronized
    private fun getPrefs(application: Application) =
        prefs ?: initializeEncryptedSharedPreferences(application).also { prefs = it }

    override fun getAuthToken(application: Application): String? {
        val prefs = getPrefs(application)
        return prefs.getString(KEY_AUTH_TOKEN, "")
    }

    override fun setAuthToken(application: Application, authToken: String) {
        val prefs = getPrefs(application)
        prefs.edit {
            putString(KEY_AUTH_TOKEN, authToken)
        }
    }

    override fun getSessionToken(application: Application): String? {
        val prefs = getPrefs(application)
        return prefs.getString(KEY_SESSION_TOKEN, "")
    }

    override fun setSessionToken(application: Application, sessionToken: String) {
        val prefs = getPrefs(application)
        prefs.edit {
            putString(KEY_SESSION_TOKEN, sessionToken)
        }
    }

}
