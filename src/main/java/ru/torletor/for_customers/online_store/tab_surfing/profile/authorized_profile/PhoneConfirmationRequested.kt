/*
 * An Event with the same two fields as NavigateToPhoneConfirmation: a nullable phone and a
 * non-null SendAuthCodeResponseBody.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile

import ru.brivitor.flow_architecture.Event
import ru.torletor.tools.backend.pojo.SendAuthCodeResponseBody

class PhoneConfirmationRequested(val phone: String?, val sendAuthCodeResult: SendAuthCodeResponseBody) : Event()
