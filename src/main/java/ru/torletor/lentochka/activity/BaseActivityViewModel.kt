/*
 * Exposes the client version check and the delivery info as LiveData for a base activity. Each
 * load call starts a new request and returns its LiveData at once; the value arrives later, when
 * the request's listener sets it, and the error callbacks leave the last value as it was.
 */
package ru.torletor.lentochka.activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import ru.torletor.lentochka.api.body.ClientVersionSupportCheck
import ru.torletor.lentochka.api.body.DeliveryInfo
import ru.torletor.lentochka.api.requests.ClientVersionCheckRequest
import ru.torletor.lentochka.api.requests.DeliveryInfoRequest

class BaseActivityViewModel : ViewModel() {
    private var clientVersion: MutableLiveData<ClientVersionSupportCheck> = MutableLiveData<ClientVersionSupportCheck>()
    private var deliveryInfo: MutableLiveData<DeliveryInfo> = MutableLiveData<DeliveryInfo>()

    private val clientCheckerListener = object : ClientVersionCheckRequest.ClientVersionCheckListener{
        override fun onClientVersionChecked(version: ClientVersionSupportCheck) {
            clientVersion.value = version
        }

        override fun onClientVersionCheckError(error: String) {}
    }

    private val deliveryInfoListener = object : DeliveryInfoRequest.DeliveryInfoListener{
        override fun onDeliveryInfoLoaded(deliveryInfo: DeliveryInfo?) {
            this@BaseActivityViewModel.deliveryInfo.value = deliveryInfo
        }

        override fun onDeliveryInfoError(error: String) {}
    }

    /**
     * Calling this again sends another request but returns the same object, so existing observers
     * get the new result without subscribing again.
     */
    fun loadDeliveryInfo(): LiveData<DeliveryInfo> {
        DeliveryInfoRequest(deliveryInfoListener).get()
        return deliveryInfo
    }

    fun checkVersion(): LiveData<ClientVersionSupportCheck> {
        ClientVersionCheckRequest(clientCheckerListener).get()

        return clientVersion
    }

}
