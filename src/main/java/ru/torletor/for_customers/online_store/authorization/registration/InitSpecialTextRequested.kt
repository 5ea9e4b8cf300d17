/*
 * Event carrying a nullable special text, which is forwarded unchanged to InitSpecialText.
 */
package ru.torletor.for_customers.online_store.authorization.registration

import ru.brivitor.flow_architecture.Event

class InitSpecialTextRequested(val specialText: String?) : Event()
