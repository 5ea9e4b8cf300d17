/*
 * A navigation action that shows EmptyProfileFragment under EmptyProfileFlow, with clearHistory
 * returning true on every read.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.empty_profile

import ru.brivitor.flow_navigation.action.NavigateForwardAtFragmentLevel

class NavigateToEmptyProfile : NavigateForwardAtFragmentLevel(EmptyProfileFragment::class.java, EmptyProfileFlow::class.java) {

    override val clearHistory: Boolean
        get() = true
}
