/*
 * Opens DeliveryTimeFragment as a forward step at fragment level, inside DeliveryTimeFlow.
 */
package ru.torletor.lentochka.presentation.deliveryTime

import ru.brivitor.flow_navigation.action.NavigateForwardAtFragmentLevel

class NavigateToDeliveryTimeFragment :
    NavigateForwardAtFragmentLevel(DeliveryTimeFragment::class.java, DeliveryTimeFlow::class.java)
