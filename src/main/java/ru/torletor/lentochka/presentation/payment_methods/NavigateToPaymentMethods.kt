/*
 * Forward navigation at fragment level to PaymentMethodsFragment within PaymentMethodsFlow,
 * performed first when the flow starts.
 */
package ru.torletor.lentochka.presentation.payment_methods

import ru.brivitor.flow_navigation.action.NavigateForwardAtFragmentLevel

class NavigateToPaymentMethods : NavigateForwardAtFragmentLevel(
    PaymentMethodsFragment::class.java,
    PaymentMethodsFlow::class.java
)
