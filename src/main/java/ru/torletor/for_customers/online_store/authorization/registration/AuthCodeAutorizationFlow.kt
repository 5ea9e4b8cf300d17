/*
 * Drives the registration screen by turning each event it receives into one follow-up action.
 * start first runs the start of all three supertypes, then opens the registration fragment, then
 * adds ten listeners to the inherited onEvents list, each reacting to a single event type. Entered
 * data goes from RegistrationRequested to a check. A passed check leads to Register and then
 * FinalizeRegistration, while a failed check aborts with the field name. The other listeners cover
 * the terms, the special text, switching to authorization and phone confirmation.
 */
package ru.torletor.for_customers.online_store.authorization.registration

import ru.torletor.for_customers.online_store.authorization.AuthorizationSucceeded
import ru.torletor.for_customers.online_store.authorization.FinalizeAuthorization
import ru.torletor.for_customers.online_store.authorization.NavigateToAuthorization
import ru.torletor.for_customers.online_store.base.BaseFlow
import ru.torletor.for_customers.online_store.deep_link_destination.DeepLinkDestinationFlow
import ru.torletor.for_customers.online_store.problem_reporting.ProblemReportingFlow
import ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.NavigateToPhoneConfirmation
import ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.PhoneConfirmationRequested
import ru.torletor.for_customers.online_store.tab_surfing.profile.empty_profile.NavigationToAuthorizationRequested

class AuthCodeAutorizationFlow : BaseFlow(), ProblemReportingFlow, DeepLinkDestinationFlow {
    override fun start() {
        // Kotlin requires the super<...> qualifier because several supertypes declare start; all
        // three run before any action is performed.
        super<BaseFlow>.start()
        super<ProblemReportingFlow>.start()
        super<DeepLinkDestinationFlow>.start()

        performAction(NavigateToRegistration())

        // Each when has no else branch, so a listener ignores every event type but its own.
        onEvents.add { event ->
            when (event) {
                is RegistrationRequested -> performAction(CheckRegistrationData(event.registrationData))
            }
        }

        onEvents.add { event ->
            when (event) {
                is CorrectRegistrationDataEntered -> performAction(Register(event.registrationData))
            }
        }

        onEvents.add { event ->
            when (event) {
                is IncorrectRegistrationDataEntered -> performAction(AbortRegistration(event.incorrectFieldName))
            }
        }

        onEvents.add { event ->
            when (event) {
                is ShowingTermsRequested -> performAction(ShowTerms())
            }
        }

        onEvents.add { event ->
            when (event) {
                is RegistrationSucceeded -> performAction(FinalizeRegistration())
            }
        }

        onEvents.add { event ->
            when (event) {
                is SpecialTextRequested -> performAction(GetSpecialText())
            }
        }

        onEvents.add { event ->
            when (event) {
                is InitSpecialTextRequested -> performAction(InitSpecialText(event.specialText))
            }
        }

        onEvents.add { event ->
            when (event) {
                is NavigationToAuthorizationRequested -> performAction(NavigateToAuthorization(false, ""))
            }
        }

        // RegistrationSucceeded extends AuthorizationSucceeded, so a registration success event
        // passes this is-check as well as the RegistrationSucceeded one.
        onEvents.add { event ->
            when (event) {
                is AuthorizationSucceeded -> performAction(FinalizeAuthorization(event.authorizationData))
            }
        }

        onEvents.add { event ->
            when (event) {
                is PhoneConfirmationRequested -> performAction(NavigateToPhoneConfirmation(event.phone, event.sendAuthCodeResult))
            }
        }
    }
}
