/*
 * An open Action holding a non-null ProfileBody, so subclasses like UpdateProfile inherit its
 * field.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile

import ru.brivitor.flow_architecture.Action
import ru.torletor.tools.backend.pojo.ProfileBody

open class ShowProfile(val profile: ProfileBody) : Action()
