/*
 * Action with no data that asks for the cart total to be loaded.
 */
package ru.torletor.for_customers.online_store.tab_surfing

import ru.brivitor.flow_architecture.Action

class LoadCartTotalValue : Action()
