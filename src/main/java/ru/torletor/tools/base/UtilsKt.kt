@file:JvmName("UtilsKt")

package ru.torletor.tools.base

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONObject

/**
 * Pairs are put in order, so a repeated key keeps its last value.
 */
fun jsonObjectOf(vararg pairs: Pair<String, Any?>) = JSONObject().apply {
    pairs.forEach { pair ->
        put(pair.first, pair.second)
    }
}

/**
 * Formats the date as ISO 8601 with the zone offset; older APIs lack the "XXX" pattern.
 */
fun Date.toIso86Format(): String {
    val dtFormat =
        if (android.os.Build.VERSION.SDK_INT < 24) SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.UK)
        else SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.UK)
    // SimpleDateFormat is not thread-safe, so each call builds its own.
    return dtFormat.format(this)
}
