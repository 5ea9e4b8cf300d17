/*
 * Builds the chat SDK configuration from the client's details and the current backend environment,
 * then hands it to the SDK.
 */
package ru.torletor.lentochka

import java.io.IOException
import ru.torletor.chat_gui.external.Configuration
import ru.torletor.tools.ToolsModule
import ru.torletor.tools.backend.ServerManager
import ru.eltebex.chat_sdk.external.EltebexChatSdk
import ru.eltebex.chat_sdk.external.entity.EltebexChatConfiguration

object ChatRepository {

    /**
     * The annotation makes Java callers handle the checked IOException.
     */
    @Throws(IOException::class)
    fun setConfiguration(configuration: Configuration) {
        // Clients without an e-mail get one derived from their id
        val email = configuration.clientEmail
                .takeUnless { it.isNullOrEmpty() }
                ?: "${configuration.clientId}@chat-clients.example"
        // Production selects the production channel constant, and every other environment uses the
        // test one; the chosen constant is appended to the company id prefix.
        val companyId = when (ToolsModule.provideBackendApi().serverManager.serverName) {
            ServerManager.ServerEnvironment.Production -> "ELTEBEX_PRODUCTION_CHANNEL_ID"
            else -> "ELTEBEX_TEST_CHANNEL_ID"
        }
        val token = when (ToolsModule.provideBackendApi().serverManager.serverName) {
            // In production the token is the e-mail with all whitespace removed, so "a b@x"
            // becomes "ab@x". Other environments prefix TEST and keep the whitespace.
            ServerManager.ServerEnvironment.Production -> email.filterNot { it.isWhitespace() }
            else -> "TEST$email"
        }
        val chatConfiguration = EltebexChatConfiguration(
            "ELTEBEX_COMPANY_ID_$companyId",
            token,
            Links.USDESK_ONLINE,
            Links.USDESK_OFFLINE,
            configuration.clientName,
            configuration.clientPhoneNumber,
            configuration.clientId,
            null
        )
        EltebexChatSdk.setConfiguration(chatConfiguration)
    }
}
