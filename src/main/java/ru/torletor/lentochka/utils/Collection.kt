/*
 * Map lookup that returns an empty string when the key is absent or mapped to null.
 */
package ru.torletor.lentochka.utils

internal fun Map<String, String?>.getOrEmpty(key: String): String = get(key) ?: ""
