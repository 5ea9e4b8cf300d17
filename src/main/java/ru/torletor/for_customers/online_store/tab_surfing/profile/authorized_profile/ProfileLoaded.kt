/*
 * An Event carrying one non-null ProfileBody, set once at construction.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile

import ru.brivitor.flow_architecture.Event
import ru.torletor.tools.backend.pojo.ProfileBody

class ProfileLoaded(val profile: ProfileBody) : Event()
