/*
 * Drives the delivery-time screen. On start it navigates to the fragment, then registers two event
 * handlers: a clicked date becomes UpdateDeliveryTimeRanges, and a clicked interval becomes
 * SetDeliveryInterval.
 */
package ru.torletor.lentochka.presentation.deliveryTime

import ru.torletor.for_customers.online_store.base.BaseFlow

class DeliveryTimeFlow : BaseFlow() {

    override fun start() {
        super.start()
        performAction(NavigateToDeliveryTimeFragment())

        onEvents.add {
            if (it is DeliveryDateClicked) {
                performAction(UpdateDeliveryTimeRanges(it.date))
            }
        }

        onEvents.add {
            if (it is DeliveryIntervalClicked) {
                performAction(SetDeliveryInterval(it.interval))
            }
        }
    }
}
