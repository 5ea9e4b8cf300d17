/*
 * Drives navigation for the address section: start first performs NavigateToAddress, then
 * registers two event handlers. A FirstTypeAddressCompleted event moves to tab surfing, and a
 * NavigationToAuthorizationRequested event opens authorization with the arguments true and "map".
 * Both handlers ignore all other events.
 */
package ru.torletor.lentochka.presentation.useraddresslist

import ru.brivitor.flow_architecture.Event
import ru.torletor.for_customers.online_store.authorization.NavigateToAuthorization
import ru.torletor.for_customers.online_store.base.BaseFlow
import ru.torletor.for_customers.online_store.tab_surfing.NavigateToTabSurfing
import ru.torletor.for_customers.online_store.tab_surfing.profile.empty_profile.NavigationToAuthorizationRequested

class AddressFlow : BaseFlow() {

    override fun start() {
        super.start()

        performAction(NavigateToAddress())

        onEvents.add { event: Event ->
            if (event is FirstTypeAddressCompleted) {
                performAction(NavigateToTabSurfing())
            }
        }

        onEvents.add { event: Event ->
            if (event is NavigationToAuthorizationRequested) {
                performAction(NavigateToAuthorization(true, "map"))
            }
        }
    }
}
