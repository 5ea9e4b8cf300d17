/*
 * Event carrying the cart total as a Float once it has been loaded.
 */
package ru.torletor.for_customers.online_store.tab_surfing

import ru.brivitor.flow_architecture.Event

class CartTotalValueLoaded(val value: Float) : Event()
