/*
 * Plain action with no data, unlike SwitchToProfileTab, which extends SwitchToTab.
 */
package ru.torletor.for_customers.online_store.tab_surfing

import ru.brivitor.flow_architecture.Action

class SwitchToProfileTabIfNeeded : Action()
