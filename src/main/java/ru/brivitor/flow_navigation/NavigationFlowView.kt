/*
 * Routes navigation actions from a flow to an activity-level or a fragment-level navigation
 * controller. performAction dispatches on the action's type and forwards its fields to the
 * matching controller call. Forward actions are dropped when their flowClass equals this view's
 * own flowClass. Fragment-level actions do nothing when the fragment controller is null. Any other
 * action type falls through without effect.
 */
package ru.brivitor.flow_navigation

import ru.brivitor.flow_architecture.Action
import ru.brivitor.flow_architecture.Flow
import ru.brivitor.flow_architecture.mvvm_impl.PrimaryFlowView
import ru.brivitor.flow_navigation.action.NavigateBackAtActivityLevel
import ru.brivitor.flow_navigation.action.NavigateBackAtFragmentLevel
import ru.brivitor.flow_navigation.action.NavigateForwardAtActivityLevel
import ru.brivitor.flow_navigation.action.NavigateForwardAtFragmentLevel
import ru.brivitor.flow_navigation.action.ResetNavigationAtActivityLevel
import ru.brivitor.flow_navigation.action.ResetNavigationAtFragmentLevel

interface NavigationFlowView<F : Flow, S : Any> : PrimaryFlowView<F, S> {

    val activityNavigationController: ActivityNavigationController
    /**
     * Nullable, so every fragment-level call below uses a safe call and is skipped when no
     * controller is present.
     */
    val fragmentNavigationController: FragmentNavigationController?

    override fun onFlowInitializationFailure() {
        // By default, a failed flow initialization resets navigation at the activity level.
        activityNavigationController.resetNavigation()
    }

    override fun performAction(action: Action) { when (action) {
        is NavigateForwardAtActivityLevel -> {
            // Forward navigation runs only when the target flow differs from this view's flow, so
            // an action naming this view's own flowClass is ignored.
            if (action.flowClass != flowClass) {
                activityNavigationController.navigateForward(
                    activityClass = action.activityClass,
                    clearHistory = action.clearHistory,
                    navigationEffects = action.navigationEffects,
                    customStartDestinationClass = action.customStartDestinationClass
                )
            }
        }

        is NavigateBackAtActivityLevel -> {
            activityNavigationController.navigateBack()
        }

        is NavigateForwardAtFragmentLevel -> {
            if (action.flowClass != flowClass) {
                // When the controller is null this call is skipped and the action has no effect.
                fragmentNavigationController?.navigateForward(
                    fragmentClass = action.fragmentClass,
                    clearHistory = action.clearHistory,
                    navigationEffects = action.navigationEffects
                )
            }
        }

        is NavigateBackAtFragmentLevel -> {
            fragmentNavigationController?.navigateBack()
        }

        is ResetNavigationAtActivityLevel -> {
            activityNavigationController.resetNavigation()
        }

        is ResetNavigationAtFragmentLevel -> {
            fragmentNavigationController?.resetNavigation()
        }

        else -> {
        }
    }
    }
}
