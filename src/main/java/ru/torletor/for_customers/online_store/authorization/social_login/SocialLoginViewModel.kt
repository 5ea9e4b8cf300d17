/*
 * Drives the social-login screen by turning flow actions into backend calls and results into flow
 * events. One action selects the login service and stores it in a field, the next fetches that
 * service's login page URL, and the last exchanges the service's access token for a backend
 * session. The stored service is shared between actions, so the selection must come before the URL
 * request.
 */
package ru.torletor.for_customers.online_store.authorization.social_login

import ru.brivitor.flow_architecture.Action
import ru.torletor.for_customers.online_store.authorization.AuthorizationSucceeded
import ru.torletor.for_customers.online_store.base.BaseViewModel
import ru.torletor.for_customers.online_store.base.NetworkRequestFailed
import ru.torletor.for_customers.online_store.entities.SocialLoginService
import ru.torletor.lentochka.analytics.AmplitudeAnalyticsImpl
import ru.torletor.lentochka.analytics.AnalyticsImpl

class SocialLoginViewModel : BaseViewModel<SocialLoginFlow>() {

    /**
     * Reading this before NavigateToSocialLogin sets it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var socialLoginService: SocialLoginService

    override fun performAction(action: Action) {
        // The base handling, such as analytics logging, runs before the screen-specific handling
        // for every action.
        super.performAction(action)

        with(action) {
            when {
                this is NavigateToSocialLogin -> {
                    // Inside with(action), a bare name means the action's property, so the
                    // qualified this is needed to reach the field.
                    this@SocialLoginViewModel.socialLoginService = socialLoginService
                    AnalyticsImpl.logProceedLogin(
                        AmplitudeAnalyticsImpl.toAnalyticalFormat(this@SocialLoginViewModel.socialLoginService)
                    )
                }
                this is LoadSocialLoginServicePageUrl -> {
                    backendApi.getSocialLoginPageUrl(
                        this@SocialLoginViewModel.socialLoginService,
                        {
                            eventOccurred(SocialLoginServicePageUrlLoaded(it))
                        },
                        {
                            eventOccurred(NetworkRequestFailed(it))
                        }
                    )
                }
                this is AuthorizeOnUtkonosServer -> {
                    backendApi.authorize(
                        socialLoginServiceAccessToken,
                        { isThisFirstTimeUserHasSigned ->
                            eventOccurred(AuthorizationSucceeded(null))
                            // AuthorizationSucceeded is emitted first, then exactly one follow-up:
                            // phone binding for a first sign-in, success otherwise.
                            if (isThisFirstTimeUserHasSigned) {
                                eventOccurred(PhoneNumberBindingRequired())
                            } else {
                                eventOccurred(SocialLoginSucceeded())
                            }
                        },
                        { eventOccurred(NetworkRequestFailed(it)) }
                    )
                }
            }
        }
    }
}
