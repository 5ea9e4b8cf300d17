package ru.torletor.lentochka.fragment.cabinet.messages

import ru.brivitor.flow_architecture.Event
import ru.torletor.lentochka.api.body.AdminMessage

class MessagesRetrieved(val messages: List<AdminMessage>) : Event()
