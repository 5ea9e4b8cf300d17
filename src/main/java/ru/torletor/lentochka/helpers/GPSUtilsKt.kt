/*
 * Declares a private tag string for this file within the helpers package.
 */
@file:JvmName("GPSUtilsKt")

package ru.torletor.lentochka.helpers

private const val TAG = "GPSUtils"
