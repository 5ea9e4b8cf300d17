/*
 * Navigation action forward to AddressFragment within AddressFlow, clearing the back history.
 */
package ru.torletor.lentochka.presentation.useraddresslist

import ru.brivitor.flow_navigation.action.NavigateForwardAtFragmentLevel

class NavigateToAddress :
    NavigateForwardAtFragmentLevel(AddressFragment::class.java, AddressFlow::class.java) {
    override val clearHistory: Boolean = true
}
