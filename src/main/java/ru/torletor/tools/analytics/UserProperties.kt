/*
 * Immutable holder of a user id plus adult and phone confirmation flags.
 */
package ru.torletor.tools.analytics

class UserProperties(
    val id: String,
    val isAdultConfirmed: Boolean,
    val isPhoneConfirmed: Boolean
)
