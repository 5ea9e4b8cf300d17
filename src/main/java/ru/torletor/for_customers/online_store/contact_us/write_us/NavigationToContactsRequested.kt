/*
 * Event with no payload that WriteUsFlow answers with a NavigateToContacts action.
 */
package ru.torletor.for_customers.online_store.contact_us.write_us

import ru.brivitor.flow_architecture.Event

class NavigationToContactsRequested : Event()
