/*
 * Action that submits registration data once it has passed checking.
 */
package ru.torletor.for_customers.online_store.authorization.registration

import ru.brivitor.flow_architecture.Action
import ru.torletor.for_customers.online_store.entities.RegistrationData

class Register(val registrationData: RegistrationData) : Action()
