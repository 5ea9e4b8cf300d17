/*
 * An Action carrying one nullable avatar path string.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile

import ru.brivitor.flow_architecture.Action

class UpdateAvatar(val avatarPath: String?) : Action()
