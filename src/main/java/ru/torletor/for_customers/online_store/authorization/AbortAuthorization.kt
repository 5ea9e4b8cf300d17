/*
 * Action that names the field that failed, such as "login" or "password".
 */
package ru.torletor.for_customers.online_store.authorization

import ru.brivitor.flow_architecture.Action

class AbortAuthorization(
        val incorrectFieldName: String
) : Action()
