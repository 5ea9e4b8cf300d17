/*
 * Adds the pop enter and pop exit animations, played when a back stack entry is popped, to the
 * base pair.
 */
package ru.brivitor.flow_navigation

import androidx.annotation.AnimRes

class FragmentNavigationEffects(
    @AnimRes enterAnimation: Int = 0,
    @AnimRes exitAnimation: Int = 0,
    @AnimRes val popEnterAnimation: Int = 0,
    @AnimRes val popExitAnimation: Int = 0,
) : NavigationEffects(enterAnimation, exitAnimation)
