/*
 * The view model for the empty-profile screen. It hands each action to both BaseViewModel and
 * DeepLinkDestinationViewModel, in that order, and exposes the contact-us feature switch.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.empty_profile

import ru.brivitor.flow_architecture.Action
import ru.torletor.for_customers.online_store.base.BaseViewModel
import ru.torletor.for_customers.online_store.deep_link_destination.DeepLinkDestinationViewModel
import ru.torletor.lentochka.FeatureRepository

class EmptyProfileViewModel : BaseViewModel<EmptyProfileFlow>(), DeepLinkDestinationViewModel {

    override fun performAction(action: Action) {
        super<BaseViewModel>.performAction(action)

        super<DeepLinkDestinationViewModel>.performAction(action)
    }
    /**
     * Reads FeatureRepository on each call, with nothing cached here.
     */
    fun isContactUsEnabled(): Boolean = FeatureRepository.isContactUsEnabled
}
