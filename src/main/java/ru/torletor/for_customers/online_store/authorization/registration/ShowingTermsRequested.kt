/*
 * Event requesting the terms; the flow responds with ShowTerms.
 */
package ru.torletor.for_customers.online_store.authorization.registration

import ru.brivitor.flow_architecture.Event

class ShowingTermsRequested : Event()
