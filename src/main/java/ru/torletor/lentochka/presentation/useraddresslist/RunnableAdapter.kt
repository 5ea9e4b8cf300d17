/*
 * Adapts a no-argument Kotlin function to a Runnable that calls it.
 */
package ru.torletor.lentochka.presentation.useraddresslist

internal class RunnableAdapter(private val function: () -> Unit) : Runnable {
    override fun run() {
        function.invoke()
    }
}
