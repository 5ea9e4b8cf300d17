/*
 * Drives the profile tab for a user who is not signed in. On start, it runs both parent starts and
 * shows the empty-profile screen. It then registers two event listeners. A login request from that
 * screen leads to the authorization action, and AuthorizationSucceeded leads to
 * NavigateToAuthorizedUserProfile.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.empty_profile

import ru.torletor.for_customers.online_store.authorization.AuthorizationSucceeded
import ru.torletor.for_customers.online_store.authorization.NavigateToAuthorization
import ru.torletor.for_customers.online_store.base.BaseFlow
import ru.torletor.for_customers.online_store.deep_link_destination.DeepLinkDestinationFlow
import ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.NavigateToAuthorizedUserProfile

class EmptyProfileFlow : BaseFlow(), DeepLinkDestinationFlow {

    override fun start() {
        super<BaseFlow>.start()

        // The DeepLinkDestinationFlow start must be named explicitly; super<BaseFlow>.start() above runs
        // only BaseFlow's.
        super<DeepLinkDestinationFlow>.start()

        performAction(NavigateToEmptyProfile())

        // Each listener matches a single event type, and any other event falls through its when
        // and is ignored by that listener.
        onEvents.add {
            when (it) {
                is NavigationToAuthorizationRequested -> {
                    // EmptyProfileFragment sends this event when its login button is clicked.
                    performAction(NavigateToAuthorization(false, ""))
                }
            }
        }

        onEvents.add {
            when (it) {
                is AuthorizationSucceeded -> {
                    performAction(NavigateToAuthorizedUserProfile())
                }
            }
        }

    }
}
