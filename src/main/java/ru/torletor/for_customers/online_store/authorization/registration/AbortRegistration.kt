/*
 * Action carrying the name of the registration field that failed validation.
 */
package ru.torletor.for_customers.online_store.authorization.registration

import ru.brivitor.flow_architecture.Action

class AbortRegistration(val incorrectFieldName: String) : Action()
