package ru.torletor.lentochka.fragment.cabinet.messages

import ru.brivitor.flow_architecture.Action
import ru.torletor.lentochka.api.body.AdminMessage

class ShowMessages(val messages: List<AdminMessage>) : Action()
