/*
 * Authorization success raised by registration; as a subclass of AuthorizationSucceeded, it also
 * passes the flow's AuthorizationSucceeded is-checks.
 */
package ru.torletor.for_customers.online_store.authorization.registration

import ru.torletor.for_customers.online_store.authorization.AuthorizationSucceeded
import ru.torletor.for_customers.online_store.entities.AuthorizationData

class RegistrationSucceeded(authorizationData: AuthorizationData) : AuthorizationSucceeded(authorizationData)
