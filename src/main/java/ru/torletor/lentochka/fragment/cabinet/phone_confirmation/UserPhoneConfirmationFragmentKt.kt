/*
 * Holds a 1000 constant that only code in this file can see.
 */
package ru.torletor.lentochka.fragment.cabinet.phone_confirmation

private const val DELAY_TIME = 1000L
