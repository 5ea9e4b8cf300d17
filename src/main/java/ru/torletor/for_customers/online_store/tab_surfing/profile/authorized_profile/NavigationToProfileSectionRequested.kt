/*
 * An Event holding a Fragment subtype's Class, the same shape as NavigateToProfileSection.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile

import androidx.fragment.app.Fragment
import ru.brivitor.flow_architecture.Event

class NavigationToProfileSectionRequested(val profileSectionFragmentClass: Class<out Fragment>) : Event()
