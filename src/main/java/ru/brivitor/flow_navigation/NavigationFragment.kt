/*
 * Fragment base class that takes both navigation controllers from its host NavigationActivity and
 * adds tab switching to the shared action handling. Both controllers are getters that are
 * evaluated again on each access. They need the fragment to be attached to a NavigationActivity
 * whose primaryNavigationHolderFragment is non-null. Otherwise the cast or the !! throws.
 */
package ru.brivitor.flow_navigation

import ru.brivitor.flow_architecture.Action
import ru.brivitor.flow_architecture.Flow
import ru.brivitor.flow_architecture.mvvm_impl.FlowViewModel
import ru.brivitor.flow_architecture.mvvm_impl.PrimaryFlowFragment
import ru.brivitor.flow_navigation.action.SwitchToTab
import ru.torletor.for_customers.online_store.base.flow_navigation.TabNavigationActivity

abstract class NavigationFragment<F : Flow, S : Any>(
    flowClass: Class<F>,
    flowViewModelClass: Class<out FlowViewModel<F>>? = null,
    isGraphical: Boolean = true
) : PrimaryFlowFragment<F, S>(flowClass, isGraphical),
    NavigationFlowView<F, S> {

    override val activityNavigationController: ActivityNavigationController
        get() = (activity as NavigationActivity).activityNavigationController

    override val fragmentNavigationController: FragmentNavigationController
        get() = (activity as NavigationActivity).primaryNavigationHolderFragment!!.navigationController

    /**
     * A single view model class passed to the constructor replaces the inherited list. When it is
     * null, the superclass value is kept.
     */
    override val flowViewModelClasses: Array<Class<out FlowViewModel<F>>> =
        flowViewModelClass?.let { arrayOf(flowViewModelClass) }
            ?: super<PrimaryFlowFragment>.flowViewModelClasses


    override fun onFlowInitializationFailure() {
        // Picks the NavigationFlowView default, which resets activity-level navigation.
        super<NavigationFlowView>.onFlowInitializationFailure()
    }

    override fun performAction(action: Action) {

        // Shared navigation actions are handled first. SwitchToTab is then handled here and is
        // ignored if the host activity is not a TabNavigationActivity, because the safe cast gives
        // null.
        super<NavigationFlowView>.performAction(action)

        when (action) {
            is SwitchToTab -> {
                (activity as? TabNavigationActivity<*>)?.switchToTab(action.tabId)
            }
            else -> {
            }
        }
    }
}
