/*
 * Pairs a fragment's view id with the view id of its tab.
 */
package ru.brivitor.flow_navigation

import androidx.annotation.IdRes

internal data class FragmentBackStackEntry(
    @IdRes
    val fragmentId: Int,
    @IdRes
    override val tabId: Int,
) : TrueBackStackEntry()
