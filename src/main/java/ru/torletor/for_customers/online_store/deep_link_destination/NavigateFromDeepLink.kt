/*
 * Action carrying the deep link that the flow should navigate from.
 */
package ru.torletor.for_customers.online_store.deep_link_destination

import ru.brivitor.flow_architecture.Action
import ru.torletor.for_customers.online_store.entities.DeepLink

class NavigateFromDeepLink constructor(
    val deepLink: DeepLink,
) : Action()
