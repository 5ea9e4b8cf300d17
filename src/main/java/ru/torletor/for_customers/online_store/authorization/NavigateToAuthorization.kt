/*
 * Forward navigation to AuthorizationActivity, running CredentialsAuthorizationFlow with an alpha
 * animation. It is open to subclasses and carries a registration flag and a source string.
 */
package ru.torletor.for_customers.online_store.authorization

import ru.brivitor.flow_navigation.ActivityNavigationEffects
import ru.brivitor.flow_navigation.action.NavigateForwardAtActivityLevel
import ru.torletor.R

open class NavigateToAuthorization(
        val navigateToRegistration: Boolean,
        val source: String)
    : NavigateForwardAtActivityLevel(AuthorizationActivity::class.java, CredentialsAuthorizationFlow::class.java) {

    /**
     * Built once per instance.
     */
    override val navigationEffects = ActivityNavigationEffects(
            R.anim.alpha
    )
}
