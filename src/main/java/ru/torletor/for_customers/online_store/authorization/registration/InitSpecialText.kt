/*
 * Action carrying a possibly null special text to initialise with.
 */
package ru.torletor.for_customers.online_store.authorization.registration

import ru.brivitor.flow_architecture.Action

class InitSpecialText(val specialText: String?) : Action()
