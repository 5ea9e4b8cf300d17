/*
 * Event requesting the special text; the flow responds with GetSpecialText.
 */
package ru.torletor.for_customers.online_store.authorization.registration

import ru.brivitor.flow_architecture.Event

class SpecialTextRequested : Event()
