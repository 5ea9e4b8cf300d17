// Stand-in for the chat SDK's ru.eltebex.chat_sdk.external.EltebexChatSdk (the chat SDK is not
// served). It keeps the configuration the app sets; there is no chat service behind it.
package ru.eltebex.chat_sdk.external

import ru.eltebex.chat_sdk.external.entity.EltebexChatConfiguration

object EltebexChatSdk {

    /** The last configuration set, or null while none has been set. */
    @Volatile
    var configuration: EltebexChatConfiguration? = null
        private set

    @JvmStatic
    fun setConfiguration(configuration: EltebexChatConfiguration) {
        this.configuration = configuration
    }
}
