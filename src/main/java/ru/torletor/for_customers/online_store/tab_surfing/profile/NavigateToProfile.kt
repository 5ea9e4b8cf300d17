/*
 * Initial action ProfileFlow performs on start; ProfileFragment answers it by requesting the
 * authorization check.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile

import ru.brivitor.flow_architecture.UnilateralInitialAction

class NavigateToProfile : UnilateralInitialAction()
