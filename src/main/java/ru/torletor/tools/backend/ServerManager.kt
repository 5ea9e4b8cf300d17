/*
 * Chooses the base URL for backend calls from a selected environment and records that choice in
 * preferences. The switch methods set the in-memory selection first and then store its name. url
 * reads the selection; for Custom it returns whatever customServerURL currently holds, which
 * getCustomServerUrl can reload from stored preferences.
 */
package ru.torletor.tools.backend

import android.content.Context
import ru.torletor.tools.preferences.PreferencesImpl

class ServerManager {

    private val preferences = PreferencesImpl

    companion object {
        private const val API_URL = "https://shop.example"
        private const val DEV_URL = "https://site.dev.example"
        private const val STAGE_URL = "https://site.stage.example"
        private const val NEW_TEST_URL = "https://site.test.example"
    }

    enum class ServerEnvironment {
        Production,
        Stage,
        NewTest,
        Dev,
        Custom
    }

    /**
     * Starts at Production on every new instance. The switch methods write the environment name,
     * but nothing here reads it back.
     */
    var serverName: ServerEnvironment = ServerEnvironment.Production

    var customServerURL: String = API_URL

    /**
     * Replaces customServerURL with the stored value only when that value is non-null and
     * non-empty. Otherwise it returns the current field, which defaults to API_URL.
     */
    fun getCustomServerUrl(context: Context): String {
        preferences.getCustomServerName(context)?.let { customServerName ->
            if (customServerName.isNotEmpty()) {
                customServerURL = customServerName
            }
        }
        return customServerURL
    }

    val url: String
        get() = when (serverName) {
            ServerEnvironment.NewTest -> NEW_TEST_URL
            ServerEnvironment.Dev -> DEV_URL
            ServerEnvironment.Stage -> STAGE_URL
            ServerEnvironment.Production -> API_URL
            ServerEnvironment.Custom -> customServerURL
        }

    fun switchServer(context: Context, serverEnvironment: ServerEnvironment) {
        serverName = serverEnvironment
        preferences.setEnvironment(context, serverEnvironment.name)
    }

    /**
     * Stores the environment and URL, then updates the field, so url returns the new address at
     * once.
     */
    fun switchToCustomServer(context: Context, customServerURL: String) {
        serverName = ServerEnvironment.Custom
        preferences.setEnvironment(context, serverName.name)
        preferences.setCustomServerName(context, customServerURL)
        this.customServerURL = customServerURL
    }
}
