/*
 * Contract for crash reporting that records caught exceptions and switches collection on or off.
 */
package ru.torletor.lentochka.services

interface ServicesCrash {
    fun recordException(e: Throwable)
    fun enableCrashCollection(enable: Boolean)
}
