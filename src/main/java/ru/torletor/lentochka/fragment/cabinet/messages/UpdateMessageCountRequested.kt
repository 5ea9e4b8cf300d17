package ru.torletor.lentochka.fragment.cabinet.messages

import ru.brivitor.flow_architecture.GlobalEvent

class UpdateMessageCountRequested(val count: Int) : GlobalEvent()
