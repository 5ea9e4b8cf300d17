/*
 * An action whose only payload is one chosen DeliveryInterval.
 */
package ru.torletor.lentochka.presentation.deliveryTime

import ru.brivitor.flow_architecture.Action
import ru.torletor.lentochka.api.body.DeliveryInterval

class SetDeliveryInterval(val interval: DeliveryInterval) : Action()
