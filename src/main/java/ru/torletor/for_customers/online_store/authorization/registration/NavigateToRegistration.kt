/*
 * Navigation action that opens AuthCodeAuthorizationFragment at fragment level, paired with
 * AuthCodeAutorizationFlow as its flow class.
 */
package ru.torletor.for_customers.online_store.authorization.registration

import ru.brivitor.flow_navigation.action.NavigateForwardAtFragmentLevel

class NavigateToRegistration : NavigateForwardAtFragmentLevel(AuthCodeAuthorizationFragment::class.java,
    AuthCodeAutorizationFlow::class.java)
