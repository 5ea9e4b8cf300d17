/*
 * Back-navigation action at activity level; it is open, so it can be subclassed.
 */
package ru.brivitor.flow_navigation.action

open class NavigateBackAtActivityLevel : NavigateBack()
