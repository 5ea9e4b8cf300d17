/*
 * Event that carries the launching activity intent from the fragment to the flow.
 */
package ru.torletor.for_customers.online_store.initialization

import android.content.Intent
import ru.brivitor.flow_architecture.Event

class NavigationToInitializationCompleted(val intent: Intent) : Event()
