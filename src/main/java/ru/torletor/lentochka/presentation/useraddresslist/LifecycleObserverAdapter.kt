/*
 * Adapts a plain Kotlin function to a LiveData Observer, forwarding every changed value unchanged.
 */
package ru.torletor.lentochka.presentation.useraddresslist

import androidx.lifecycle.Observer

internal class LifecycleObserverAdapter<Data>(private val function: (Data) -> Unit) : Observer<Data> {
    override fun onChanged(value: Data) {
        function.invoke(value)
    }
}
