/*
 * Contract for components that accept a UserProperties snapshot through one setter.
 */
package ru.torletor.tools.analytics

interface WithUserProperties {
    fun setUserProperties(userProperties: UserProperties)
}
