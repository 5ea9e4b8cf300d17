/*
 * Event sent by the login button with the entered data; the flow answers it with Authorize.
 */
package ru.torletor.for_customers.online_store.authorization

import ru.brivitor.flow_architecture.Event
import ru.torletor.for_customers.online_store.entities.AuthorizationData

class AuthorizationRequested(val authorizationData: AuthorizationData) : Event()
