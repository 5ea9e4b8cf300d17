/*
 * Device size classes returned by Activity.screenType, split at a 7-inch diagonal.
 */
package ru.torletor.for_customers.online_store.base

enum class ScreenType {
    SMARTPHONE, TABLET
}
