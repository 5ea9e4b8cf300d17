package ru.torletor.lentochka.fragment.cabinet.messages

import ru.brivitor.flow_navigation.action.NavigateForwardAtFragmentLevel

class NavigateToMessages : NavigateForwardAtFragmentLevel(
    AdminMessagesFragment::class.java,
    AdminMessagesFlow::class.java
)
