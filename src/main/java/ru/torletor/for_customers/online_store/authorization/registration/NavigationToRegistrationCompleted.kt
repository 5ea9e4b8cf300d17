/*
 * Event without payload signalling that navigation to registration has completed.
 */
package ru.torletor.for_customers.online_store.authorization.registration

import ru.brivitor.flow_architecture.Event

class NavigationToRegistrationCompleted : Event()
