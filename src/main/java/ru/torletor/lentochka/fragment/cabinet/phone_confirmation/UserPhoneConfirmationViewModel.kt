/*
 * Runs a phone login by one-time code: requestSendingCode asks the backend to send a code, and
 * getAccessToken exchanges phone and code for a token. A token is stored on the shared backend
 * API, then userInfo fetches the user record and addresses and writes them into application-wide
 * state. The UI learns everything through the LiveData fields: progress brackets each request,
 * onAuthCodeSent and onAuthorized report success, and error carries messages.
 */
package ru.torletor.lentochka.fragment.cabinet.phone_confirmation

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.tools.ToolsModule
import ru.torletor.tools.backend.pojo.SendAuthCodeResponseBody

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class UserPhoneConfirmationViewModel(app: Application) : AndroidViewModel(app) {

    val progress = MutableLiveData(false)
    val pin = MutableLiveData("")
    val onAuthorized = MutableLiveData<Boolean>()
    val onAuthCodeSent = MutableLiveData<SendAuthCodeResponseBody>()
    val error = MutableLiveData<String>()

    val backendApi = ToolsModule.provideBackendApi()

    fun getAccessToken(phone: String, code: String) {
        viewModelScope.launch {
            progress.postValue(true)
            val response = backendApi.authorize(phone, code)
            val accessTokenResponse = response.result
            if (accessTokenResponse != null) {
                backendApi.accessToken = accessTokenResponse.token
                userInfo()
            } else {
                val errorBody = response.error

                // A response with neither result nor error reports nothing and only clears
                // progress.
                errorBody?.let {
                    AnalyticsImpl.logLoginError(it.message, "OTP", "phone")
                    error.value = it.message
                }
            }
            // userInfo runs in its own coroutine, so progress is cleared here before its lookups
            // finish and is cleared again there.
            progress.postValue(false)
        }
    }

    fun requestSendingCode(phone: String) {
        viewModelScope.launch {
            progress.postValue(true)
            val response = backendApi.requestSendingAuthCode(phone)
            val result = response.result
            if (result != null) {
                onAuthCodeSent.postValue(result)
            } else {
                // A missing error body sets error to null.
                error.value = response.error?.message
            }
            progress.postValue(false)
        }
    }

    private fun userInfo() {
        // Both requests start before either is awaited, so they run concurrently.
        val deferredUserLookup = viewModelScope.async { backendApi.userLookup() }
        val deferredUserAddresses = viewModelScope.async { backendApi.userAddresses() }
        viewModelScope.launch {
            val userLookup = deferredUserLookup.await()
            val userAddresses = deferredUserAddresses.await()
            // A null or empty user list counts as failure, and then the addresses are ignored.
            if (!userLookup.UserList.isNullOrEmpty()) {
                UtkonosApplication.getApp().userUtils.onUserLookupLoaded(userLookup)
                if (!userAddresses.result.isNullOrEmpty()) {
                    UtkonosApplication.getApp().MainUserAddressList.UserAddressList = userAddresses.result
                    ToolsModule.providePreferencesApi().setPassedAddressSelection(getApplication(), true)
                }
                // Лог авторизации
                AnalyticsImpl.logLoginSuccess("OTP")
                onAuthorized.postValue(true)
            } else {
                error.postValue(userLookup.error)
            }
            progress.postValue(false)
        }
    }
}
