/*
 * An Action holding the Class of a Fragment subtype rather than a Fragment instance.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile

import androidx.fragment.app.Fragment
import ru.brivitor.flow_architecture.Action

class NavigateToProfileSection(val profileSectionFragmentClass: Class<out Fragment>) : Action()
