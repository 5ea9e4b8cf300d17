package ru.torletor.lentochka.utils

import ru.torletor.chat_gui.external.Configuration
import ru.torletor.tools.backend.pojo.User

/**
 * toLong throws NumberFormatException if CardNumber or Phone is not numeric. A blank name falls
 * back to the email.
 */
fun User.toChatConfiguration() = Configuration(
    userUuid = CardNumber.toLong(),
    fio = if (Name.isNullOrBlank()) Email else "$Name $Surname",
    email = Email,
    phone = Phone.toLong()
)
