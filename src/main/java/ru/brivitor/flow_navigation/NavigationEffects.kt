/*
 * Sealed base holding the enter and exit animation ids for both effect types.
 */
package ru.brivitor.flow_navigation

import androidx.annotation.AnimRes

sealed class NavigationEffects(
    @AnimRes val enterAnimation: Int,
    @AnimRes val exitAnimation: Int,
)
