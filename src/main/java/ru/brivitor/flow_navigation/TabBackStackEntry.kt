/*
 * Back stack entry that holds only a tab id.
 */
package ru.brivitor.flow_navigation

internal data class TabBackStackEntry(override val tabId: Int) : TrueBackStackEntry()
