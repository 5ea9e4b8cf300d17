package ru.torletor.lentochka.fragment.cabinet.messages

import ru.brivitor.flow_architecture.Event

class GetMessagesRequested : Event()
