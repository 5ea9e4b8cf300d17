package ru.torletor.for_customers.online_store.initialization

import ru.brivitor.flow_architecture.Event

/**
 * The delivery address step was passed before: the tabs follow.
 */
class NotNeedGetToKnowDeliveryAddress : Event()
