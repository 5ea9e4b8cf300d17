package ru.torletor.for_customers.online_store.initialization

import ru.brivitor.flow_architecture.Action

/**
 * Asks the view model whether the delivery address step was already passed.
 */
class CheckIfNeedGetToKnowDeliveryAddress : Action()
