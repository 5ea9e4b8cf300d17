/*
 * Event carrying a deep link from the holder, asking the flow to navigate.
 */
package ru.torletor.for_customers.online_store.deep_link_destination

import ru.brivitor.flow_architecture.Event
import ru.torletor.for_customers.online_store.entities.DeepLink

class NavigationFromDeepLinkRequested constructor(
    val deepLink: DeepLink,
) : Event()
