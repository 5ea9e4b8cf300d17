// Stand-in for the chat SDK's ru.eltebex.chat_sdk.external.entity.EltebexChatConfiguration (the chat
// SDK is not served): the settings the chat screen connects with.
package ru.eltebex.chat_sdk.external.entity

data class EltebexChatConfiguration(
    val companyId: String,
    val token: String,
    val onlineUrl: String,
    val offlineUrl: String,
    val clientName: String?,
    val clientPhoneNumber: Long?,
    val clientId: Long,
    val clientData: String?
)
