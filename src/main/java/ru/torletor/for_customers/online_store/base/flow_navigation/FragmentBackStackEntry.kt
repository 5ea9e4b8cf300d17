/*
 * Records a fragment destination id and the tab it belongs to; as a data class, entries with the
 * same pair compare equal.
 */
package ru.torletor.for_customers.online_store.base.flow_navigation

import androidx.annotation.IdRes

internal data class FragmentBackStackEntry(@IdRes val fragmentId: Int, override val tabId: Int) :
    TrueBackStackEntry()
