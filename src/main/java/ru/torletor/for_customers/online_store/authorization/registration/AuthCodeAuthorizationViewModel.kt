/*
 * Handles the registration flow's actions: it validates the phone, asks the backend to send an
 * auth code, and reports the outcome as events. Register launches a coroutine that turns the
 * backend response into either PhoneConfirmationRequested or NetworkRequestFailed.
 * AbortRegistration only logs, and GetSpecialText reads agreement text from preferences.
 */
package ru.torletor.for_customers.online_store.authorization.registration

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import ru.brivitor.flow_architecture.Action
import ru.torletor.for_customers.online_store.base.BaseViewModel
import ru.torletor.for_customers.online_store.base.NetworkRequestFailed
import ru.torletor.for_customers.online_store.deep_link_destination.DeepLinkDestinationViewModel
import ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.PhoneConfirmationRequested
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.presentation.useraddresslist.FirstTypeAddressCompleted
import ru.torletor.tools.ToolsModule

import timber.log.Timber

class AuthCodeAuthorizationViewModel : BaseViewModel<AuthCodeAutorizationFlow>(),
    DeepLinkDestinationViewModel {
    override fun performAction(action: Action) {
        // The BaseViewModel handling runs first and the DeepLinkDestinationViewModel handling
        // second, both before the cases below.
        super<BaseViewModel>.performAction(action)
        super<DeepLinkDestinationViewModel>.performAction(action)
        when (action) {
            is CheckRegistrationData -> {
                val registrationData = action.registrationData
                // Both validation failures report the same field name, "phone".
                fun nope(incorrectFieldName: String) {
                    eventOccurred(IncorrectRegistrationDataEntered(incorrectFieldName))
                }
                if(registrationData.phone.isBlank()) {
                    nope(incorrectFieldName = "phone")
                } else if(!Regex("^((\\+7|7|8)([0-9]){10})$").matches(registrationData.phone)) {
                    // The whole string must be +7, 7 or 8 followed by exactly ten digits:
                    // "+79161234567" passes, while "8916123456" has nine digits after the 8 and
                    // fails.
                    nope(incorrectFieldName = "phone")
                } else {
                    eventOccurred(CorrectRegistrationDataEntered(registrationData))
                }
            }

            is Register -> {
                // The request runs in viewModelScope, so it is cancelled when the view model is
                // cleared.
                viewModelScope.launch {
                    // The code is requested for the number without its first character
                    val response =
                        backendApi.requestSendingAuthCode(action.registrationData.phone.substring(1, action.registrationData.phone.length))
                    // A result takes priority, the error branch runs only when result is null, and
                    // when both are null nothing is emitted.
                    response.result?.apply {
                        eventOccurred(
                            PhoneConfirmationRequested(
                                action.registrationData.phone,
                                this,
                            )
                        )
                    } ?: response.error?.apply {
                        // The failure is logged to analytics before NetworkRequestFailed is
                        // raised.
                        AnalyticsImpl.logLoginError(message, "OTP", "phone");
                        eventOccurred(NetworkRequestFailed(message))
                    }
                }
            }

            is FinalizeRegistration -> {
                // FirstTypeAddressCompleted is raised only when address selection has already
                // passed, and otherwise nothing happens.
                if (preferencesApi.isPassedAddressSelection(getApplication())) eventOccurred(
                    FirstTypeAddressCompleted()
                )
            }

            is AbortRegistration -> {
                // Only "phone" maps to a message, and for any other name nothing is logged.
                val error = when(action.incorrectFieldName) {
                    "phone" -> "Неправильный телефон"
                    else -> null
                }
                if (error != null) {
                    Timber.e("AbortRegistration, error: " + error)
                }
            }

            is GetSpecialText -> {
                // The agreement text is read from preferences on the calling thread and sent back
                // as InitSpecialTextRequested.
                val specialText = ToolsModule.providePreferencesApi().getSiteSettingAgreeText(getApplication())
                eventOccurred(InitSpecialTextRequested(specialText = specialText))
            }
        }
    }
}
