/*
 * Lets screens register back-press handlers that the implementing activity runs through
 * delegateOnBackPressed; the implementer supplies the Implementation that holds the set.
 */
package ru.torletor.lentochka.activity

import java.util.HashSet

interface IBaseActivity {
    fun addOnBackPressedListener(listener: () -> Boolean) {
        implementation.onBackPressedListeners.add(listener)
    }
    fun removeOnBackPressedListener(listener: () -> Boolean) {
        implementation.onBackPressedListeners.remove(listener)
    }
    fun delegateOnBackPressed(): Boolean {
        var handled = false
        // Every listener runs, even after one has returned true, and the result is true if any of
        // them did.
        implementation.onBackPressedListeners.forEach { listener -> if (listener.invoke()) handled = true }
        return handled
    }

    class Implementation  {
        val onBackPressedListeners: HashSet<() -> Boolean> = HashSet()
    }

    val implementation: Implementation
}
