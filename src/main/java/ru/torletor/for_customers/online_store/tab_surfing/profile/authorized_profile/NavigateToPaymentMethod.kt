/*
 * An Action with no fields, distinguished from others only by type.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile

import ru.brivitor.flow_architecture.Action

class NavigateToPaymentMethod : Action()
