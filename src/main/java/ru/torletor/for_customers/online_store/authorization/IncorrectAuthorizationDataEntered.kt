/*
 * Event sent when validation rejects a field, named "login" or "password".
 */
package ru.torletor.for_customers.online_store.authorization

import ru.brivitor.flow_architecture.Event

class IncorrectAuthorizationDataEntered(val incorrectFieldName: String) : Event()
