/*
 * Global event for a completed login; the flow passes its possibly null data on to
 * FinalizeAuthorization.
 */
package ru.torletor.for_customers.online_store.authorization

import ru.brivitor.flow_architecture.GlobalEvent
import ru.torletor.for_customers.online_store.entities.AuthorizationData

open class AuthorizationSucceeded(val authorizationData: AuthorizationData?) : GlobalEvent()
