/*
 * Sealed forward-navigation action built from a target flow class, with history-clearing and
 * effects settings that subclasses can override.
 */
package ru.brivitor.flow_navigation.action

import ru.brivitor.flow_architecture.BilateralInitialAction
import ru.brivitor.flow_architecture.Flow
import ru.brivitor.flow_navigation.NavigationEffects

sealed class NavigateForward(
    flowClass: Class<out Flow>
) : BilateralInitialAction(flowClass) {

    open val clearHistory: Boolean = false

    /**
     * Null by default; subclasses narrow the type.
     */
    open val navigationEffects: NavigationEffects? = null
}
