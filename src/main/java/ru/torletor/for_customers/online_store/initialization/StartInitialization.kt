/*
 * Action that gives InitializationViewModel the launching intent to read extras and deep links
 * from.
 */
package ru.torletor.for_customers.online_store.initialization

import android.content.Intent
import ru.brivitor.flow_architecture.Action

class StartInitialization(val intent: Intent) : Action()
