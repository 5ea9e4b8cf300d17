/*
 * Event with no data; ProblemReportingFlow reacts to it by performing NavigateToFeedback.
 */
package ru.torletor.for_customers.online_store.problem_reporting

import ru.brivitor.flow_architecture.Event

class ProblemReportingRequested : Event()
