/*
 * Action wrapping a flow event so BaseViewModel logs it to analytics.
 */
package ru.torletor.for_customers.online_store.base

import ru.brivitor.flow_architecture.Action
import ru.brivitor.flow_architecture.Event

class LogEventToAnalytics(val event: Event) : Action()
