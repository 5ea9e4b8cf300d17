package ru.torletor.for_customers.online_store.deep_link_destination

import ru.brivitor.flow_architecture.Event

/**
 * The screen has handled the deep link; the flow answers with DisableDeepLink.
 */
class NavigationFromDeepLinkCompleted : Event()
