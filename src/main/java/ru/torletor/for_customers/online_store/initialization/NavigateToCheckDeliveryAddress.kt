/*
 * Action that navigates forward at fragment level to AddressFragment under AddressFlow, performed
 * after InitializationCompleted and when an address is needed.
 */
package ru.torletor.for_customers.online_store.initialization

import ru.brivitor.flow_navigation.action.NavigateForwardAtFragmentLevel
import ru.torletor.lentochka.presentation.useraddresslist.AddressFlow
import ru.torletor.lentochka.presentation.useraddresslist.AddressFragment

class NavigateToCheckDeliveryAddress : NavigateForwardAtFragmentLevel(
    AddressFragment::class.java, AddressFlow::class.java)
