/*
 * Maps a backend user to the chat module's Configuration. CardNumber and Phone must parse as Long,
 * or toLong throws NumberFormatException.
 */
package ru.torletor.lentochka.utils

import ru.torletor.chat_gui.external.Configuration
import ru.torletor.tools.backend.pojo.User

fun User.toChatConfiguration() = Configuration(
    clientId = CardNumber.toLong(),
    clientName = if (Name.isNullOrBlank()) Email else "$Name $Surname",
    clientEmail = Email,
    clientPhoneNumber = Phone.toLong()
)
