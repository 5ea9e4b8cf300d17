/*
 * Event with no data, sent when registration is requested.
 */
package ru.torletor.for_customers.online_store.authorization

import ru.brivitor.flow_architecture.Event

class RegistrationRequested : Event()
