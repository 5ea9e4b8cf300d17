/*
 * Event carrying a flag for going straight to registration, plus a source string.
 */
package ru.torletor.for_customers.online_store.tab_surfing

import ru.brivitor.flow_architecture.Event

class AuthorizationFromOldRequested(val navigateToRegistration: Boolean, val source: String) : Event()
