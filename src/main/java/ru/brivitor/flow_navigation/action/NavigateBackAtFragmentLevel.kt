/*
 * Back-navigation action at fragment level; it is open, so it can be subclassed.
 */
package ru.brivitor.flow_navigation.action

open class NavigateBackAtFragmentLevel : NavigateBack()
