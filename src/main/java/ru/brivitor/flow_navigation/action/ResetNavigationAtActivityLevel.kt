/*
 * Reset-navigation action at activity level; open, so it can be subclassed.
 */
package ru.brivitor.flow_navigation.action

open class ResetNavigationAtActivityLevel : ResetNavigation()
