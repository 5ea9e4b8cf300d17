/*
 * AtomicBoolean whose setValueAndCallListener writes, then calls the optional listener even if the
 * value is unchanged; plain set() stays silent.
 */
package ru.torletor.tools.base

import java.util.concurrent.atomic.AtomicBoolean

class BaseAtomicBoolean(
    initialValue: Boolean,
    val onValueChanged: ((Boolean) -> Unit)?
) : AtomicBoolean(initialValue) {

    fun setValueAndCallListener(value: Boolean) {
        set(value)
        onValueChanged?.invoke(value)
    }
}
