/*
 * Loads and deletes the user's addresses through request objects and exposes the results to the
 * view as read-only LiveData. Each load first posts progress true, and the search listener wraps
 * every returned entry in FullAddress, posts the new list and clears progress. A successful delete
 * posts an empty info message as a signal, while a failed one posts the error and starts a fresh
 * load.
 */
package ru.torletor.lentochka.presentation.useraddresslist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import ru.torletor.lentochka.api.body.UserAddressList
import ru.torletor.lentochka.api.requests.FullAddress
import ru.torletor.lentochka.api.requests.UserAddressDeleteRequest
import ru.torletor.lentochka.api.requests.UserAddressSearchRequest

import timber.log.Timber

class AddressDeliveryViewModel : ViewModel() {

    private val userAddresses = MutableLiveData<ArrayList<FullAddress>>()
    private val showProgress = MutableLiveData<Boolean>()
    private val infoMessage = MutableLiveData<String>()
    private val errorMessage = MutableLiveData<String>()

    val userAddressesLiveData: LiveData<ArrayList<FullAddress>>
        get() = userAddresses

    val showProgressLiveData: LiveData<Boolean>
        get() = showProgress

    val infoMessageLiveData: LiveData<String>
        get() = infoMessage

    val errorMessageLiveData: LiveData<String>
        get() = errorMessage

    private val userAddressSearchListener = object : UserAddressSearchRequest.UserAddressSearchListener {
        override fun onUserAddressSearchLoaded(userAddressList: UserAddressList) {
            val data = ArrayList<FullAddress>()
            for (item in userAddressList.UserAddressList) {
                data.add(FullAddress(item))
            }
            // postValue lets these callbacks run on any thread; if several values are posted
            // before the main thread handles them, observers get only the last.
            userAddresses.postValue(data)
            showProgress.postValue(false)
        }

        override fun onUserAddressSearchError(error: String) {
            Timber.e(error)
            // On a load error the list keeps its previous value; only progress is cleared.
            showProgress.postValue(false)
        }
    }
    private val userAddressDeleteListener = object : UserAddressDeleteRequest.UserAddressDeleteListener {
        override fun onUserAddressDeleted() {
            // The text is empty because the fragment's observer uses only the notification.
            infoMessage.postValue("")
        }

        override fun onUserAddressDeleteError(error: String) {
            errorMessage.postValue(error)
            getUserAddresses()
        }
    }

    /**
     * Loads once when the model is created, in addition to any loads the fragment triggers.
     */
    init {
        getUserAddresses()
    }

    fun getUserAddresses() {
        showProgress.postValue(true)
        val request = UserAddressSearchRequest(userAddressSearchListener)
        request.get()
    }

    fun deleteAddress(fullAddress: FullAddress) {
        val request = UserAddressDeleteRequest(userAddressDeleteListener)
        request.delete(fullAddress.id)
    }
}
