/*
 * Initial action that InitializationFlow performs first, making the fragment show its layout.
 */
package ru.torletor.for_customers.online_store.initialization

import ru.brivitor.flow_architecture.UnilateralInitialAction

class NavigateToInitialization : UnilateralInitialAction()
