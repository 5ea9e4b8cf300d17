/*
 * Screen states produced by SelectAddressDeliveryBloc: Initial before any event and Loading while
 * a request runs, then the address list, a chosen address or an error message.
 */
package ru.torletor.lentochka.presentation.selectAddress

import ru.torletor.tools.backend.pojo.UserAddress

sealed class SelectAddressDeliveryState {
    object Initial : SelectAddressDeliveryState()
    object Loading : SelectAddressDeliveryState()
    data class Error(val message: String) : SelectAddressDeliveryState()
    data class ShowAddresses(val addresses: List<UserAddress>, val selectedAddress: UserAddress) :
        SelectAddressDeliveryState()
    data class AddressSelected(val address: UserAddress) : SelectAddressDeliveryState()
}
