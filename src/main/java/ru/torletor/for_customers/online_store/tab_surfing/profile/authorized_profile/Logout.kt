/*
 * An Action holding one nullable Activity, fixed at construction and read-only.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile

import android.app.Activity
import ru.brivitor.flow_architecture.Action

class Logout(val activity: Activity?) : Action()
