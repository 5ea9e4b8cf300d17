/*
 * Hosts the authorization screens. It only passes AuthCodeAuthorizationFragment as the starting
 * fragment class to its linear-navigation base activity.
 */
package ru.torletor.for_customers.online_store.authorization

import ru.torletor.for_customers.online_store.authorization.registration.AuthCodeAuthorizationFragment
import ru.torletor.for_customers.online_store.base.presentation.activity.BaseLinearNavigationActivity

class AuthorizationActivity : BaseLinearNavigationActivity(AuthCodeAuthorizationFragment::class.java)
