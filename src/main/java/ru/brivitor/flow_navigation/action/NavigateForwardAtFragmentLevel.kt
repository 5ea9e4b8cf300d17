/*
 * Forward action that targets a Fragment class for a flow and carries fragment-specific effects.
 */
package ru.brivitor.flow_navigation.action

import androidx.fragment.app.Fragment
import ru.brivitor.flow_architecture.Flow
import ru.brivitor.flow_navigation.FragmentNavigationEffects

open class NavigateForwardAtFragmentLevel(
    val fragmentClass: Class<out Fragment>,
    flowClass: Class<out Flow>
) : NavigateForward(flowClass) {

    /**
     * Narrows the effects type to FragmentNavigationEffects, null by default.
     */
    override val navigationEffects: FragmentNavigationEffects? = null
}
