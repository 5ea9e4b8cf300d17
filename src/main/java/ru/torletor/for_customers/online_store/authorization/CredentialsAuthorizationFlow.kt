/*
 * Drives the credentials login screen by turning events into actions. On start it navigates to the
 * login screen. After that, a request becomes Authorize and a success becomes
 * FinalizeAuthorization. Invalid input becomes AbortAuthorization, carrying the field name along.
 * Registration and special-text requests become their own navigation or fetch actions.
 */
package ru.torletor.for_customers.online_store.authorization

import ru.torletor.for_customers.online_store.authorization.registration.NavigateToRegistration
import ru.torletor.for_customers.online_store.base.BaseFlow
import ru.torletor.for_customers.online_store.deep_link_destination.DeepLinkDestinationFlow
import ru.torletor.for_customers.online_store.problem_reporting.ProblemReportingFlow

class CredentialsAuthorizationFlow: BaseFlow(), DeepLinkDestinationFlow, ProblemReportingFlow {

    override fun start() {
        // All three parents define start, so each one is named explicitly. The handlers are added
        // only after the navigation action.
        super<BaseFlow>.start()
        super<DeepLinkDestinationFlow>.start()
        super<ProblemReportingFlow>.start()

        performAction(NavigateToLogin())

        // Each lambda checks one event type and ignores all others, so every event passes through
        // all five handlers.
        onEvents.add { event ->
            when (event) {
                is AuthorizationRequested -> performAction(Authorize(event.authorizationData))
            }
        }
        onEvents.add { event ->
            when (event) {
                is AuthorizationSucceeded -> performAction(FinalizeAuthorization(event.authorizationData))
            }
        }
        onEvents.add { event ->
            when (event) {
                is IncorrectAuthorizationDataEntered -> performAction(AbortAuthorization(event.incorrectFieldName))
            }
        }
        onEvents.add { event ->
            when (event) {
                is RegistrationRequested -> performAction(NavigateToRegistration())
            }
        }
        onEvents.add { event ->
            when (event) {
                is SiteSettingSpecialTextRequested -> performAction(GetSiteSettingSpecialText())
            }
        }
    }

}
