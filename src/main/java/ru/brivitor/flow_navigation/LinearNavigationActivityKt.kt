@file:JvmName("LinearNavigationActivityKt")

package ru.brivitor.flow_navigation

/**
 * Intent extra key holding the fully qualified class name of the start destination Fragment.
 */
const val KEY_CUSTOM_START_DESTINATION_CLASS = "CUSTOM_START_DESTINATION_CLASS"

/**
 * Saved state key holding the container's view id.
 */
internal const val KEY_CONTAINER_ID = "CONTAINER_ID"
