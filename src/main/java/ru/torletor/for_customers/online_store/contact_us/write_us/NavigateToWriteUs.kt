/*
 * Fragment-level forward navigation to WriteUsFragment within WriteUsFlow, which WriteUsFlow
 * performs when it starts.
 */
package ru.torletor.for_customers.online_store.contact_us.write_us

import ru.brivitor.flow_navigation.action.NavigateForwardAtFragmentLevel

class NavigateToWriteUs : NavigateForwardAtFragmentLevel(
    WriteUsFragment::class.java,
    WriteUsFlow::class.java
)
