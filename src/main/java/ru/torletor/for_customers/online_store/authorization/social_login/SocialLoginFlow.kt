/*
 * Drives social login as a chain of event-to-action steps. Once navigation completes it requests
 * the login page URL, opens it when loaded, forwards the access token from the social service to
 * server authorization, moves to phone binding when required, and on final success finalizes and
 * navigates back. Each step is its own handler added to onEvents in start, matching one event type
 * and ignoring all others.
 */
package ru.torletor.for_customers.online_store.authorization.social_login

import ru.brivitor.flow_architecture.Flow
import ru.brivitor.flow_navigation.action.NavigateBackAtActivityLevel
import ru.torletor.for_customers.online_store.base.BaseFlow
import ru.torletor.for_customers.online_store.problem_reporting.ProblemReportingFlow

/**
 * [Flow] авторизации через сервис социальной авторизации.
 */
class SocialLoginFlow : BaseFlow(), ProblemReportingFlow {

    override fun start() {
        // Both supertypes declare start, so each is called explicitly before the handlers are
        // registered.
        super<BaseFlow>.start()
        super<ProblemReportingFlow>.start()

        onEvents.add {

            when (it) {

                is NavigationToSocialLoginCompleted -> {
                    performAction(LoadSocialLoginServicePageUrl())
                }

            }

        }

        onEvents.add {

            when (it) {

                is SocialLoginServicePageUrlLoaded -> {
                    performAction(OpenSocialLoginServicePage(it.socialLoginServicePageUrl))
                }

            }

        }

        onEvents.add {

            when (it) {

                is AuthorizationOnSocialLoginServiceSucceeded -> {
                    performAction(AuthorizeOnUtkonosServer(it.socialLoginServiceAccessToken))
                }

            }

        }

        onEvents.add {

            when (it) {

                is PhoneNumberBindingRequired -> {
                    performAction(NavigateToPhoneNumberBinding())
                }

            }

        }

        onEvents.add {

            when (it) {

                is SocialLoginSucceeded -> {
                    // Finalization is requested before leaving, so it runs while the flow is still
                    // active.
                    performAction(FinalizeSocialAuthorization())
                    performAction(NavigateBackAtActivityLevel())
                }

            }

        }

    }

}
