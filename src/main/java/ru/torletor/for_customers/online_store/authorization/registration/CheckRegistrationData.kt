/*
 * Action that asks for the entered registration data to be validated.
 */
package ru.torletor.for_customers.online_store.authorization.registration

import ru.brivitor.flow_architecture.Action
import ru.torletor.for_customers.online_store.entities.RegistrationData

class CheckRegistrationData(val registrationData: RegistrationData) : Action()
