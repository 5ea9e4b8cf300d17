/*
 * Event raised when the profile screen opens, asking the flow to start the authorization check.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile

import ru.brivitor.flow_architecture.Event

class CheckIfUserIsAuthorizedRequested : Event()
