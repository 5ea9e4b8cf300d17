/*
 * Tab switch action targeting the menu item id R.id.action_main.
 */
package ru.torletor.for_customers.online_store.tab_surfing

import ru.brivitor.flow_navigation.action.SwitchToTab
import ru.torletor.R

class SwitchToHomeTab : SwitchToTab(R.id.action_main)
