/*
 * Event for registration data that passed checking; the flow answers with Register.
 */
package ru.torletor.for_customers.online_store.authorization.registration

import ru.brivitor.flow_architecture.Event
import ru.torletor.for_customers.online_store.entities.RegistrationData

class CorrectRegistrationDataEntered(val registrationData: RegistrationData) : Event()
