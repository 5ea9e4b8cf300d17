/*
 * Keeps arbitrary objects in memory for the whole process, keyed by string.
 */
package ru.torletor.lentochka

import android.util.LruCache

object Cache {
    const val REPLACEMENT_ACTIONS = "replacementActions"
    /**
     * The default sizeOf counts each entry as one, so this limit is a number of entries, not
     * bytes.
     */
    private val lruCache = LruCache<String, Any>(2 * 1024 * 1024)

    fun saveObject(key: String, value: Any) {
        lruCache.put(key, value)
    }

    fun retrieveObject(key: String): Any? {
        return lruCache.get(key)
    }
}
