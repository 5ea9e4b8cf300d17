/*
 * Holds the chat client's required id, with optional email, name and phone, plus fixed channel,
 * company and endpoint constants.
 */
package ru.torletor.chat_gui.external

class Configuration(
        val clientId: Long,
        val clientEmail: String?,
        val clientName: String?,
        val clientPhoneNumber: Long?
) {
    /**
     * Compile-time constants read without an instance; test and production channel IDs are kept
     * separate.
     */
    companion object {
        const val TEST_CHANNEL_ID: String = "YOUR_TEST_CHANNEL_ID"
        const val PROD_CHANNEL_ID: String = "YOUR_PROD_CHANNEL_ID"
        const val COMPANY_ID: String = "YOUR_COMPANY_ID"
        const val ONLINE_URL: String = "https://pubsub.eltebex.ru:443"
        const val OFFLINE_URL: String = "https://secure.eltebex.ru"
    }
}
