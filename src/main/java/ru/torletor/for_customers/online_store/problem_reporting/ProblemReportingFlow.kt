/*
 * Sub-flow mixin whose start hooks a listener onto the flow's events and answers each
 * ProblemReportingRequested with a new NavigateToFeedback action; any other event falls through
 * the when and is ignored.
 */
package ru.torletor.for_customers.online_store.problem_reporting

import ru.brivitor.flow_architecture.Flow
import ru.brivitor.flow_architecture.SubFlow

/**
 * Implementers must also be a Flow, because start casts this to Flow twice and otherwise fails
 * with ClassCastException.
 */
interface ProblemReportingFlow : SubFlow{
    //Переход к обратной связи
    override fun start() {
        (this as Flow).onEvents += {
            when(it) {
                is ProblemReportingRequested -> (this as Flow).performAction(NavigateToFeedback())
            }
        }
    }
}
