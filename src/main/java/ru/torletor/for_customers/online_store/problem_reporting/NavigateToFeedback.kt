/*
 * Action with no data that ProblemReportingFlow performs when problem reporting is requested.
 */
package ru.torletor.for_customers.online_store.problem_reporting

import ru.brivitor.flow_architecture.Action

class NavigateToFeedback : Action()
