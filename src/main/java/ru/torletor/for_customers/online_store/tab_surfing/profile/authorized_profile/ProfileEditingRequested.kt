/*
 * An Event without fields, so instances differ only by type.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile

import ru.brivitor.flow_architecture.Event

class ProfileEditingRequested : Event()
