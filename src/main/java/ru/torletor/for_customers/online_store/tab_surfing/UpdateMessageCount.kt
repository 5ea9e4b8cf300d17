package ru.torletor.for_customers.online_store.tab_surfing

import ru.brivitor.flow_architecture.Action

/**
 * Carries the unread-messages count of an UpdateMessageCountRequested unchanged; the profile menu and
 * the profile tab's badge show it.
 */
class UpdateMessageCount(val count: Int) : Action()
