/*
 * Drives app startup as a chain of events and actions. start first performs
 * NavigateToInitialization. The fragment answers it by showing its layout and reporting
 * NavigationToInitializationCompleted with the activity intent, and the flow then asks for
 * StartInitialization. After the view model finishes backend setup,
 * CheckIfNeedGetToKnowDeliveryAddressRequested triggers the address check. Its outcome picks
 * either the address screen or tab surfing.
 */
package ru.torletor.for_customers.online_store.initialization

import ru.torletor.for_customers.online_store.base.BaseFlow
import ru.torletor.for_customers.online_store.tab_surfing.NavigateToTabSurfing

class InitializationFlow : BaseFlow() {

    override fun start() {
        super.start()

        performAction(NavigateToInitialization())

        onEvents.add { event ->

            when (event) {

                is NavigationToInitializationCompleted -> {

                    performAction(StartInitialization(event.intent))
                }

            }

        }


        onEvents.add { event ->

            when (event) {

                is InitializationCompleted -> {

                    performAction(NavigateToCheckDeliveryAddress())
                }

            }

        }


        onEvents.add { event ->

            when (event) {

                is CheckIfNeedGetToKnowDeliveryAddressRequested -> {

                    performAction(CheckIfNeedGetToKnowDeliveryAddress())
                }

            }

        }


        onEvents.add { event ->

            when (event) {

                is NeedGetToKnowDeliveryAddress -> {

                    // A positive check leads to the same address screen as
                    // InitializationCompleted.
                    performAction(NavigateToCheckDeliveryAddress())
                }

            }

        }


        onEvents.add { event ->

            when (event) {

                is NotNeedGetToKnowDeliveryAddress -> {

                    performAction(NavigateToTabSurfing())
                }

            }

        }

    }

}
