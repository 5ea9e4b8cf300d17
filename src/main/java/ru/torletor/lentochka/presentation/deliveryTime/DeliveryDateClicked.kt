/*
 * Event that carries a delivery date string, which DeliveryTimeFlow answers with
 * UpdateDeliveryTimeRanges.
 */
package ru.torletor.lentochka.presentation.deliveryTime

import ru.brivitor.flow_architecture.Event

class DeliveryDateClicked(val date: String) : Event()
