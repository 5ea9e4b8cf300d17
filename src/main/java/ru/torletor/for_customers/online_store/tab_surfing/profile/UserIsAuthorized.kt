/*
 * Event reporting that backendApi found the user authorized, so the flow opens the authorized
 * profile.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile

import ru.brivitor.flow_architecture.Event

class UserIsAuthorized : Event()
