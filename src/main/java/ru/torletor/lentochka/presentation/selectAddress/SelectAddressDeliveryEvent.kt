/*
 * Requests for the address bloc: load the address list, or choose one address by id.
 */
package ru.torletor.lentochka.presentation.selectAddress

sealed class SelectAddressDeliveryEvent {
    object GetAddresses : SelectAddressDeliveryEvent()
    class SelectAddress(val id: String) : SelectAddressDeliveryEvent()
}
