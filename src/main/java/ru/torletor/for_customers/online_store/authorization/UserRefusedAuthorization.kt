/*
 * Global event with no data, sent when the user declines authorization.
 */
package ru.torletor.for_customers.online_store.authorization

import ru.brivitor.flow_architecture.GlobalEvent

class UserRefusedAuthorization : GlobalEvent()
