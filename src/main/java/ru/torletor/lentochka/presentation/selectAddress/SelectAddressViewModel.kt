/*
 * Exposes SelectAddressDeliveryBloc to the UI. The bloc runs in viewModelScope, so its work ends
 * with the ViewModel. Both public methods only dispatch events, and the results arrive on state.
 */
package ru.torletor.lentochka.presentation.selectAddress

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharedFlow

class SelectAddressViewModel : ViewModel() {

    private val bloc = SelectAddressDeliveryBloc(viewModelScope)

    val state: SharedFlow<SelectAddressDeliveryState> get() = bloc.state

    /**
     * The argument is the address id that is sent to the backend.
     */
    fun selectAddress(address: String) {
        bloc.dispatch(SelectAddressDeliveryEvent.SelectAddress(address))
    }

    fun addresses() {
        bloc.dispatch(SelectAddressDeliveryEvent.GetAddresses)
    }
}
