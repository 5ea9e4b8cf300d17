/*
 * An action whose only payload is a date, held as plain text.
 */
package ru.torletor.lentochka.presentation.deliveryTime

import ru.brivitor.flow_architecture.Action

class UpdateDeliveryTimeRanges(val date: String) : Action()
