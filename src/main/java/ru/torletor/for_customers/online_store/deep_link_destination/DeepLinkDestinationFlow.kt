/*
 * Turns deep-link events into actions on the same flow: a navigation request runs
 * NavigateFromDeepLink with the event's link, and a completed navigation runs DisableDeepLink.
 */
package ru.torletor.for_customers.online_store.deep_link_destination

import ru.brivitor.flow_architecture.Flow
import ru.brivitor.flow_architecture.SubFlow

interface DeepLinkDestinationFlow : SubFlow {

    override fun start() {
        // The cast requires the implementing object to also be a Flow, or start throws
        // ClassCastException.
        val flow = this as Flow

        flow.onEvents.add {
            if (it is NavigationFromDeepLinkRequested) {
                flow.performAction(NavigateFromDeepLink(it.deepLink))
            }
        }

        flow.onEvents.add {
            if (it is NavigationFromDeepLinkCompleted) {
                flow.performAction(DisableDeepLink())
            }
        }
    }
}
