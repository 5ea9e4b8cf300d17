/*
 * Base type for entries in the cross-tab back stack, each tied to a tab.
 */
package ru.torletor.for_customers.online_store.base.flow_navigation

sealed class TrueBackStackEntry {
    abstract val tabId: Int
}
