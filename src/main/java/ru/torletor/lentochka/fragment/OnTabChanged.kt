/*
 * Declares a single callback with no arguments or result for implementers.
 */
package ru.torletor.lentochka.fragment

interface OnTabChanged {
    fun onTabChanged()
}
