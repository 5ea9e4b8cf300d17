/*
 * Action asking to switch to the tab identified by tabId.
 */
package ru.brivitor.flow_navigation.action

import ru.brivitor.flow_architecture.Action

open class SwitchToTab(val tabId: Int) : Action()
