/*
 * Forward navigation to CredentialsAuthorizationFragment inside CredentialsAuthorizationFlow, at
 * fragment level, not activity level.
 */
package ru.torletor.for_customers.online_store.authorization

import ru.brivitor.flow_navigation.action.NavigateForwardAtFragmentLevel

class NavigateToLogin : NavigateForwardAtFragmentLevel(CredentialsAuthorizationFragment::class.java, CredentialsAuthorizationFlow::class.java)
