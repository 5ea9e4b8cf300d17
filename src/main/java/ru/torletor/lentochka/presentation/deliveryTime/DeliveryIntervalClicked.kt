/*
 * Event that wraps a delivery interval, which DeliveryTimeFlow turns into SetDeliveryInterval.
 */
package ru.torletor.lentochka.presentation.deliveryTime

import ru.brivitor.flow_architecture.Event
import ru.torletor.lentochka.api.body.DeliveryInterval

class DeliveryIntervalClicked(val interval: DeliveryInterval) : Event()
