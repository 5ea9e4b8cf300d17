/*
 * Event naming the field that failed checking; the flow then aborts registration.
 */
package ru.torletor.for_customers.online_store.authorization.registration

import ru.brivitor.flow_architecture.Event

class IncorrectRegistrationDataEntered(val incorrectFieldName: String) : Event()
