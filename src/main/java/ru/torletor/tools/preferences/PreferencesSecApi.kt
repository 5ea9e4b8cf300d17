/*
 * Declares get and set access to the auth and session tokens, which are kept apart from
 * PreferencesApi storage.
 */
package ru.torletor.tools.preferences

import android.app.Application

interface PreferencesSecApi {
    fun getAuthToken(application: Application): String?
    fun setAuthToken(application: Application, authToken: String)
    fun getSessionToken(application: Application): String?
    fun setSessionToken(application: Application, sessionToken: String)
}
