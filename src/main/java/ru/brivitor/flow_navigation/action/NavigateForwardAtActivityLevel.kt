/*
 * Forward action that opens an Activity subclass for a flow, and can optionally name a Fragment
 * class to start in.
 */
package ru.brivitor.flow_navigation.action

import android.app.Activity
import androidx.fragment.app.Fragment
import ru.brivitor.flow_architecture.Flow
import ru.brivitor.flow_navigation.ActivityNavigationEffects

open class NavigateForwardAtActivityLevel(
    val activityClass: Class<out Activity>,
    flowClass: Class<out Flow>
) : NavigateForward(flowClass) {

    open val customStartDestinationClass: Class<out Fragment>? = null

    /**
     * Narrows the effects type to ActivityNavigationEffects and stays null unless overridden.
     */
    override val navigationEffects: ActivityNavigationEffects? = null
}
