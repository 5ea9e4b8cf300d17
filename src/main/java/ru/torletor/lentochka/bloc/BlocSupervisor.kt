/*
 * Process-wide flows holding the latest bloc error message and the last started and finished
 * events.
 */
package ru.torletor.lentochka.bloc

import kotlinx.coroutines.flow.MutableStateFlow

object BlocSupervisor {
    val onError = MutableStateFlow("")
    val onEventStarted = MutableStateFlow<Any?>(null)
    val onEventProcessed = MutableStateFlow<Any?>(null)
}
