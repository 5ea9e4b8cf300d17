/*
 * On start, registers two event listeners: every event becomes an analytics-logging action, and
 * network failures become an error-message action.
 */
package ru.torletor.for_customers.online_store.base

import ru.brivitor.flow_architecture.Flow

abstract class BaseFlow : Flow() {

    override fun start() {
        onEvents.add { event ->
            performAction(LogEventToAnalytics(event))
        }
        onEvents.add { event ->
            when (event) {
                is NetworkRequestFailed -> performAction(ShowNetworkRequestErrorMessage(event.message))
            }
        }
    }
}
