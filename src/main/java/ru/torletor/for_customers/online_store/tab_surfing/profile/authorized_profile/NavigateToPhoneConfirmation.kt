/*
 * An Action carrying a nullable phone string and a non-null SendAuthCodeResponseBody, both set at
 * construction.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile

import ru.brivitor.flow_architecture.Action
import ru.torletor.tools.backend.pojo.SendAuthCodeResponseBody

class NavigateToPhoneConfirmation(val phone: String?, val sendAuthCodeResult: SendAuthCodeResponseBody) : Action()
