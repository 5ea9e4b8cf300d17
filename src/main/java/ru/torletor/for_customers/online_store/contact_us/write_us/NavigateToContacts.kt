/*
 * Action with no payload that WriteUsFlow performs on NavigationToContactsRequested.
 */
package ru.torletor.for_customers.online_store.contact_us.write_us

import ru.brivitor.flow_architecture.Action

class NavigateToContacts : Action()
