/*
 * Carries a count as a string, and equality compares that count.
 */
package ru.torletor.lentochka.events

data class ButtonCartMaxCountEvent(val count: String)
