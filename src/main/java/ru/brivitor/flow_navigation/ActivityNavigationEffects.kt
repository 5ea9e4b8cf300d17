/*
 * Carries enter and exit animation ids for starting an activity, each defaulting to 0.
 */
package ru.brivitor.flow_navigation

import androidx.annotation.AnimRes

class ActivityNavigationEffects(
    @AnimRes enterAnimation: Int = 0,
    @AnimRes exitAnimation: Int = 0
) : NavigationEffects(enterAnimation, exitAnimation)
