/*
 * Holds the app context, meaning the server environment, the sign-in flag, the address and the
 * screen transition, that is attached to each production monitoring event.
 */
package ru.torletor.lentochka.analytics.monitoring

import ru.torletor.tools.backend.ServerManager

class ApplicationState(
        val environment: ServerManager.ServerEnvironment,
        val isAuthorized: Boolean,
        val addressId: String,
        val previousScreen: String,
        val currentScreen: String
)
