/*
 * Turns address-screen events into states; each event emits Loading first, and the returned state
 * follows. GetAddresses uses the application's address list, filling it from the backend only when
 * it is empty. SelectAddress sets the target address on the backend, then moves the target flag in
 * the local list.
 */
package ru.torletor.lentochka.presentation.selectAddress

import kotlinx.coroutines.CoroutineScope

import ru.torletor.lentochka.R
import ru.torletor.lentochka.bloc.Bloc
import ru.torletor.lentochka.utils.selectedAddress
import ru.torletor.lentochka.utils.userAddresses

class SelectAddressDeliveryBloc(scope: CoroutineScope) :
    Bloc<SelectAddressDeliveryEvent, SelectAddressDeliveryState>(scope) {

    override val initialState: SelectAddressDeliveryState
        get() = SelectAddressDeliveryState.Initial

    override suspend fun mapEventToState(event: SelectAddressDeliveryEvent): SelectAddressDeliveryState {
        return when (event) {
            is SelectAddressDeliveryEvent.GetAddresses -> {
                emit(SelectAddressDeliveryState.Loading)
                // Addresses are requested from the backend only when none are cached yet
                if (userAddresses().isNullOrEmpty()) {
                    val response = backendApi.userAddresses()
                    if (!response.error.isNullOrEmpty()) {
                        // A backend error ends the event here and leaves the stored list
                        // untouched.
                        return SelectAddressDeliveryState.Error(response.error!!)
                    }

                    application.MainUserAddressList.UserAddressList = response.result.orEmpty()
                }

                // This is also reached when the fetch succeeded with a null or empty result, so
                // the user sees a readable message instead of an empty list.
                if (userAddresses().isEmpty()) {
                    val message = application.getString(R.string.no_addresses_messages)
                    SelectAddressDeliveryState.Error(message)
                } else {
                    SelectAddressDeliveryState.ShowAddresses(userAddresses(), selectedAddress()!!)
                }
            }
            is SelectAddressDeliveryEvent.SelectAddress -> {
                emit(SelectAddressDeliveryState.Loading)
                val response = backendApi.setTargetAddress(event.id)

                if (response.error.isNullOrEmpty()) {
                    // Clearing every flag first leaves only the chosen address marked as the
                    // target.
                    userAddresses().forEach { it.isTargetAddress = false }
                    val address = userAddresses().find { it.Id == event.id }!!.also { it.isTargetAddress = true }
                    SelectAddressDeliveryState.AddressSelected(address)
                } else {
                    // On failure, the error goes to monitoring and the screen keeps its previous
                    // state.
                    monitoring.changingDeliveryFailed(response.error)
                    currentState
                }
            }
        }
    }
}
