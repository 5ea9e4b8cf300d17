/*
 * A global event raised by InitializationViewModel when backendApi.init reports success.
 */
package ru.torletor.for_customers.online_store.initialization

import ru.brivitor.flow_architecture.GlobalEvent

class CheckIfNeedGetToKnowDeliveryAddressRequested : GlobalEvent()
