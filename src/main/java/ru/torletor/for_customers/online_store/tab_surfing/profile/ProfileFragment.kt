/*
 * Hosts the profile screen and starts the authorization check once NavigateToProfile reaches it.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile

import ru.brivitor.flow_architecture.Action
import ru.torletor.for_customers.online_store.base.presentation.fragment.SingleStateBaseFragment
import ru.torletor.for_customers.online_store.deep_link_destination.NavigateFromDeepLink

class ProfileFragment : SingleStateBaseFragment<ProfileFlow>(
    ProfileFlow::class.java,
    ProfileViewModel::class.java
) {

    /**
     * The base fragment handles the action first, and only then is
     * CheckIfUserIsAuthorizedRequested raised for NavigateToProfile.
     */
    override fun performAction(action: Action) {
        super<SingleStateBaseFragment>.performAction(action)
        when (action) {
            is NavigateToProfile -> eventOccurred(CheckIfUserIsAuthorizedRequested())
            is NavigateFromDeepLink -> {

            }
        }
    }

}
