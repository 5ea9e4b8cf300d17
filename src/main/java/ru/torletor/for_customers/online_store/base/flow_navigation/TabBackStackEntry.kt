/*
 * Holds just a tab id, so as a data class two entries for the same tab compare equal.
 */
package ru.torletor.for_customers.online_store.base.flow_navigation

internal data class TabBackStackEntry(
    override val tabId: Int
) : TrueBackStackEntry()
