package ru.torletor.lentochka.fragment.cabinet.messages

import ru.brivitor.flow_architecture.Action

class GetMessages : Action()
