/*
 * Sealed root of reset-navigation actions, split into activity and fragment levels.
 */
package ru.brivitor.flow_navigation.action

import ru.brivitor.flow_architecture.Action

sealed class ResetNavigation : Action()
