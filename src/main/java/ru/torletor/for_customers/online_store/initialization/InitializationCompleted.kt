/*
 * Event with an isLoggedIn flag, which InitializationFlow answers by navigating to the address
 * screen.
 */
package ru.torletor.for_customers.online_store.initialization

import ru.brivitor.flow_architecture.Event

class InitializationCompleted(val isLoggedIn: Boolean) : Event()
