/*
 * An Event with the same single nullable Activity field as Logout.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile

import android.app.Activity
import ru.brivitor.flow_architecture.Event

class LogoutRequested(val activity: Activity?) : Event()
