/*
 * Answers the profile flow's authorization check by reading backendApi and reporting the result as
 * an event.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile

import ru.brivitor.flow_architecture.Action
import ru.torletor.for_customers.online_store.base.BaseViewModel
import ru.torletor.for_customers.online_store.deep_link_destination.DeepLinkDestinationViewModel

class ProfileViewModel : BaseViewModel<ProfileFlow>(), DeepLinkDestinationViewModel {

    /**
     * Both supertypes see every action before the check runs, the base view model first.
     */
    override fun performAction(action: Action) {
        super<BaseViewModel>.performAction(action)
        super<DeepLinkDestinationViewModel>.performAction(action)
        // isUserAuthorized is read once per check: true raises UserIsAuthorized and false raises
        // UserIsUnauthorized.
        when (action) {
            is CheckIfUserIsAuthorized ->
                eventOccurred(if (backendApi.isUserAuthorized) UserIsAuthorized()
                else UserIsUnauthorized())
        }
    }

}
