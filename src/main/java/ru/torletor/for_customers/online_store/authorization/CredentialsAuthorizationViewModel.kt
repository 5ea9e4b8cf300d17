/*
 * Runs the login screen: it checks the entered phone login and password, signs in through
 * backendApi, loads the user and reports each outcome as an event. Each action goes first to both
 * parent view models and is then matched here. Sign-in runs in viewModelScope, and it stores the
 * session token before the user lookup. AuthorizationSucceeded is sent only after the lookup has
 * been passed to the shared userUtils. FinalizeAuthorization then reads that user's address to
 * pick the next step.
 */
package ru.torletor.for_customers.online_store.authorization

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.brivitor.flow_architecture.Action
import ru.torletor.for_customers.online_store.base.BaseViewModel
import ru.torletor.for_customers.online_store.base.ShowNetworkRequestErrorMessage
import ru.torletor.for_customers.online_store.deep_link_destination.DeepLinkDestinationViewModel
import ru.torletor.for_customers.online_store.base.NetworkRequestFailed
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.api.body.SiteSettingsList
import ru.torletor.lentochka.api.network.UtkonosAnswer
import ru.torletor.lentochka.api.requests.SiteSettingsGetRequest
import ru.torletor.lentochka.presentation.useraddresslist.FirstTypeAddressCompleted
import ru.torletor.tools.ToolsModule
import timber.log.Timber

class CredentialsAuthorizationViewModel : BaseViewModel<CredentialsAuthorizationFlow>(), DeepLinkDestinationViewModel {

    override fun performAction(action: Action) {
        // Both parent handlers run, in this order, before the cases below.
        super<BaseViewModel>.performAction(action)
        super<DeepLinkDestinationViewModel>.performAction(action)
        when (action) {
            is Authorize -> {
                val authorizationData = action.authorizationData
                AnalyticsImpl.logProceedLogin("login")
                when {
                    authorizationData.login.isBlank() -> eventOccurred(IncorrectAuthorizationDataEntered("login"))
                    // Accepts +7, 7 or 8 followed by exactly ten digits, so 8 plus ten digits (11
                    // characters) passes, while spaces, dashes or a ten-digit number fail.
                    !Regex("^((\\+7|7|8)([0-9]){10})\$").matches(authorizationData.login) -> eventOccurred(IncorrectAuthorizationDataEntered("login"))
                    authorizationData.password.isBlank() -> eventOccurred(IncorrectAuthorizationDataEntered("password"))
                    else -> viewModelScope.launch {
                        // The request runs in the coroutine, so the event for either outcome comes
                        // later, not during performAction.
                        val authorizationResponse = backendApi.authorize(authorizationData)
                        if (!authorizationResponse.error.isNullOrEmpty()) {
                            // A non-empty error string from the response is reported as a failed
                            // request, and no token is stored.
                            eventOccurred(NetworkRequestFailed(authorizationResponse.error!!))

                        } else {

                            // The token from the first returned session is stored before the user
                            // lookup below is requested.
                            backendApi.accessToken = authorizationResponse.userSessions!!.first().authToken

                            AnalyticsImpl.logLoginSuccess("password")

                            val userLookup = backendApi.userLookup()
                            // If the lookup returns no users, no event is sent at all.
                            if (!userLookup.UserList.isNullOrEmpty()) {
                                // The shared address list is emptied before userUtils receives the
                                // new lookup.
                                UtkonosApplication.getApp().MainUserAddressList.UserAddressList.clear()
                                UtkonosApplication.getApp().userUtils.onUserLookupLoaded(userLookup)

                                eventOccurred(AuthorizationSucceeded(authorizationData))
                            }
                        }
                    }
                }
            }
            is FinalizeAuthorization -> {
                val userAddress = UtkonosApplication.getApp().userUtils.user?.address
                val isAddressPassed = userAddress != null
                // Saves whether the user already has an address, so the preference matches the
                // outcome of the branch below.
                preferencesApi.setPassedAddressSelection(getApplication(), isAddressPassed)
                if (isAddressPassed) {
                    eventOccurred(FirstTypeAddressCompleted())
                } else {
                    // With no address, only an analytics event is logged here and no event is
                    // sent.
                    AnalyticsImpl.logViewMapEvent("login")
                }
            }

            is ShowNetworkRequestErrorMessage -> {
                AnalyticsImpl.logLoginError(action.message,
                        "password",
                        "login,password")//todo проработать этот вопрос
            }
            is GetSiteSettingSpecialText -> {

                // Success and failure arrive through this listener, not through the coroutine path
                // used above.
                val siteSettingsRequest = SiteSettingsGetRequest(object : SiteSettingsGetRequest.SiteSettingsGetRequestListener {
                    override fun onSiteSettingLoaded(answer: UtkonosAnswer) {
                        val siteSettingsList = answer.getBody(SiteSettingsList::class.java) as SiteSettingsList
                        // An empty or missing settings list leaves the stored agree text as it
                        // was.
                        val siteSetting = siteSettingsList.getSiteSettingsList()?.firstOrNull()
                        if (siteSetting != null)
                            ToolsModule.providePreferencesApi().setSiteSettingAgreeText(getApplication(), siteSetting.value)
                    }

                    override fun onSiteSettingError(error: String) {
                        Timber.e(error)
                    }
                })
                // Starts the request for this one setting key; errors are only logged.
                siteSettingsRequest.getSiteSetting("registration.special_mail_agree_text")
            }
        }
    }
}
