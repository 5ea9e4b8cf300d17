/*
 * A forward navigation action that pairs AuthorizedUserProfileFragment with
 * AuthorizedUserProfileFlow and whose clearHistory getter always returns true.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile

import ru.brivitor.flow_navigation.action.NavigateForwardAtFragmentLevel

class NavigateToAuthorizedUserProfile : NavigateForwardAtFragmentLevel(
    AuthorizedUserProfileFragment::class.java,
    AuthorizedUserProfileFlow::class.java
) {
    override val clearHistory: Boolean
        get() = true
}
