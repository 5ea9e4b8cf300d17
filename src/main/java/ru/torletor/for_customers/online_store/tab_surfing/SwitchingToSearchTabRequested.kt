/*
 * Event with no data requesting a switch to the search tab.
 */
package ru.torletor.for_customers.online_store.tab_surfing

import ru.brivitor.flow_architecture.Event

class SwitchingToSearchTabRequested : Event()
