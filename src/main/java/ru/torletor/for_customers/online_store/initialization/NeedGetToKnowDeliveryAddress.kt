package ru.torletor.for_customers.online_store.initialization

import ru.brivitor.flow_architecture.Event

/**
 * The delivery address step was not passed yet: the address screen follows.
 */
class NeedGetToKnowDeliveryAddress : Event()
