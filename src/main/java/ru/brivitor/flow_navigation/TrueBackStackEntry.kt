/*
 * Base for trueBackStack entries, each reporting the tab it belongs to.
 */
package ru.brivitor.flow_navigation

abstract class TrueBackStackEntry {
    abstract fun getTabId(): Int
}
