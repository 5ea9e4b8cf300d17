/*
 * Immutable description of a menu row, with the Event it carries; the divider is off by default,
 * and text colour and message count default to null.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile

import ru.brivitor.flow_architecture.Event

data class MenuItemData(val type: MenuItemType, val iconResource: Int, val title: String, val event: Event, val hasDivider: Boolean = false, val textColorResource: Int? = null, val messagesCount: Int? = null)
