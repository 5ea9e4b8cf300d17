package ru.torletor.for_customers.online_store.tab_surfing

import ru.brivitor.flow_architecture.Action
import ru.torletor.for_customers.online_store.base.BaseViewModel
import ru.torletor.for_customers.online_store.base.NetworkRequestFailed
import ru.torletor.for_customers.online_store.deep_link_destination.DeepLinkDestinationViewModel

/**
 * Created by TabSurfingActivity through the flow's factory, so fragments of the tabs reach the same
 * instance with ViewModelProviders.of(activity).
 */
class TabSurfingViewModel : BaseViewModel<TabSurfingFlow>(), DeepLinkDestinationViewModel {

    override fun performAction(action: Action) {
        super<BaseViewModel>.performAction(action)
        // On the flow's initial action the deep-link holder is subscribed to, so every pending link
        // reaches TabSurfingFlow as NavigationFromDeepLinkRequested.
        super<DeepLinkDestinationViewModel>.performAction(action)
        when (action) {
            is LoadCartTotalValue -> backendApi.getCartTotalValue(
                { eventOccurred(CartTotalValueLoaded(it)) },
                { eventOccurred(NetworkRequestFailed(it)) }
            )
        }
    }
}
