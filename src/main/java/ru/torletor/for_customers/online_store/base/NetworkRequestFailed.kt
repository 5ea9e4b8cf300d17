package ru.torletor.for_customers.online_store.base

import ru.brivitor.flow_architecture.Event

/**
 * A backend request failed; the message is shown to the user.
 */
class NetworkRequestFailed(val message: String) : Event()
