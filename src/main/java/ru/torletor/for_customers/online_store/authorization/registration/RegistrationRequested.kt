/*
 * Event raised when the user submits registration data; the flow then requests a check of it.
 */
package ru.torletor.for_customers.online_store.authorization.registration

import ru.brivitor.flow_architecture.Event
import ru.torletor.for_customers.online_store.entities.RegistrationData

class RegistrationRequested(val registrationData: RegistrationData) : Event()
