/*
 * Action that starts a login attempt; the fragment then locks the form and shows progress.
 */
package ru.torletor.for_customers.online_store.authorization

import ru.brivitor.flow_architecture.Action
import ru.torletor.for_customers.online_store.entities.AuthorizationData

class Authorize(val authorizationData: AuthorizationData) : Action()
