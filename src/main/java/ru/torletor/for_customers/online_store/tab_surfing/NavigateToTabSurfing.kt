/*
 * Forward navigation at activity level to TabSurfingActivity, paired with TabSurfingFlow.
 */
package ru.torletor.for_customers.online_store.tab_surfing

import ru.brivitor.flow_navigation.action.NavigateForwardAtActivityLevel

class NavigateToTabSurfing : NavigateForwardAtActivityLevel(TabSurfingActivity::class.java, TabSurfingFlow::class.java) {
    /**
     * Returns true on every read, so this navigation always asks for history clearing.
     */
    override val clearHistory: Boolean
        get() = true
}
