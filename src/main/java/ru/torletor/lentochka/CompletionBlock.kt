/*
 * A callback that takes any number of nullable results; because it is a fun interface, callers can
 * pass lambdas.
 */
package ru.torletor.lentochka

fun interface CompletionBlock {

    fun onComplete(vararg anyObjects: Any?)

}
