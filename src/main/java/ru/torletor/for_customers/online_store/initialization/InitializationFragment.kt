/*
 * Fragment side of the initialization flow, bound to InitializationFlow and
 * InitializationViewModel through SingleStateBaseFragment. On NavigateToInitialization it inflates
 * the layout and calls obtainAdditionalState. It then reports the host activity's intent so the
 * view model can read push extras and deep-link data.
 */
package ru.torletor.for_customers.online_store.initialization

import ru.brivitor.flow_architecture.Action
import ru.brivitor.flow_architecture.Event
import ru.torletor.R
import ru.torletor.for_customers.online_store.base.presentation.fragment.SingleStateBaseFragment

class InitializationFragment : SingleStateBaseFragment<InitializationFlow>(
    InitializationFlow::class.java, InitializationViewModel::class.java
) {

    override fun performAction(action: Action) {
        super.performAction(action)

        when (action) {

            is NavigateToInitialization -> {

                setView(R.layout.fragment_initialization)

                obtainAdditionalState()

                eventOccurred(NavigationToInitializationCompleted(requireActivity().intent))
            }

        }

    }

}
