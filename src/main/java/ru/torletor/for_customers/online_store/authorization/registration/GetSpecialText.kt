/*
 * Action without payload that requests the special text to be fetched.
 */
package ru.torletor.for_customers.online_store.authorization.registration

import ru.brivitor.flow_architecture.Action

class GetSpecialText : Action()
