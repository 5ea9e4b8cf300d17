/*
 * An event with no data, raised by EmptyProfileFragment's login button.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.empty_profile

import ru.brivitor.flow_architecture.Event

class NavigationToAuthorizationRequested : Event()
