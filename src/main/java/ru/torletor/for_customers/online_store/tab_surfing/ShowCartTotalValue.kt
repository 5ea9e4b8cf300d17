/*
 * Action carrying a Float cart total for display.
 */
package ru.torletor.for_customers.online_store.tab_surfing

import ru.brivitor.flow_architecture.Action

class ShowCartTotalValue(val value: Float) : Action()
