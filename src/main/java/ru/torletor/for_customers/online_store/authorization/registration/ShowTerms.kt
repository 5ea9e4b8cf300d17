/*
 * Action without payload asking for the terms to be shown.
 */
package ru.torletor.for_customers.online_store.authorization.registration

import ru.brivitor.flow_architecture.Action

class ShowTerms : Action()
