/*
 * Tab switch action targeting the menu item id R.id.action_profile.
 */
package ru.torletor.for_customers.online_store.tab_surfing

import ru.brivitor.flow_navigation.action.SwitchToTab
import ru.torletor.R

class SwitchToProfileTab : SwitchToTab(R.id.action_profile)
