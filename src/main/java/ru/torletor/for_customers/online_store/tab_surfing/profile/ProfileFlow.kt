/*
 * Sends the profile tab to either the authorized profile or the empty profile. On start it
 * performs NavigateToProfile, which ProfileFragment turns into CheckIfUserIsAuthorizedRequested.
 * This flow answers with CheckIfUserIsAuthorized, which ProfileViewModel resolves into
 * UserIsAuthorized or UserIsUnauthorized. The flow then navigates to the matching screen.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile

import ru.torletor.for_customers.online_store.base.BaseFlow
import ru.torletor.for_customers.online_store.deep_link_destination.DeepLinkDestinationFlow
import ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.NavigateToAuthorizedUserProfile
import ru.torletor.for_customers.online_store.tab_surfing.profile.empty_profile.NavigateToEmptyProfile

class ProfileFlow : BaseFlow(), DeepLinkDestinationFlow {

    override fun start() {
        super<BaseFlow>.start()
        super<DeepLinkDestinationFlow>.start()
        performAction(NavigateToProfile())
        // Each listener matches one event type, and any other event falls through its when and is
        // ignored.
        onEvents.add {
            when (it) {
                is CheckIfUserIsAuthorizedRequested -> performAction(CheckIfUserIsAuthorized())
            }
        }
        onEvents.add {
            when (it) {
                is UserIsAuthorized -> performAction(NavigateToAuthorizedUserProfile())
            }
        }
        onEvents.add {
            when (it) {
                is UserIsUnauthorized -> performAction(NavigateToEmptyProfile())
            }
        }
    }

}
