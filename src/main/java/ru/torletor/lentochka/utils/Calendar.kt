/*
 * Kotlin getter and setter extensions over java.util.Calendar fields, plus a shift of the calendar
 * into the device's time zone. Each setter checks its range before calling set and throws
 * IllegalStateException when the value is outside it. Month follows Calendar's zero-based
 * numbering.
 */
package ru.torletor.lentochka.utils

import java.util.Calendar

val Calendar.hour get() = get(Calendar.HOUR_OF_DAY)

val Calendar.minute get() = get(Calendar.MINUTE)

val Calendar.day get() = get(Calendar.DAY_OF_MONTH)

/**
 * Zero-based, as in Calendar.MONTH, so January is 0.
 */
val Calendar.month get() = get(Calendar.MONTH)

val Calendar.year get() = get(Calendar.YEAR)

fun Calendar.setHour(value: Int) {

    if (value in 0..23) set(
        Calendar.HOUR_OF_DAY,
        value
    ) else throw IllegalStateException("Hour must be in range from 0 to 23")
}

fun Calendar.setMinute(value: Int) {
    if (value in 0..59) set(
        Calendar.MINUTE,
        value
    ) else throw IllegalStateException("Minute must be in range from 0 to 59")
}

/**
 * The bound is 1..31 whatever the month is. A lenient Calendar rolls day 31 in a 30-day month over
 * to the 1st of the next month.
 */
fun Calendar.setDay(value: Int) {
    if (value in 1..31) set(
        Calendar.DAY_OF_MONTH,
        value
    ) else throw IllegalStateException("Day must be in range from 1 to 31")
}

fun Calendar.setMonth(value: Int) {
    if (value in 0..11) set(
        Calendar.MONTH,
        value
    ) else throw IllegalStateException("Month must be in range from 0 to 11")
}

fun Calendar.setYear(value: Int) {
    if (value > 0) set(
        Calendar.YEAR,
        value
    ) else throw IllegalStateException("Year must be positive number")
}

/**
 * Mutates this calendar in place and returns it. It adds the whole-hour difference between the
 * default zone's raw offset and this calendar's raw offset. Example: a calendar in UTC+3 on a
 * device in UTC+5 gets 5 − 3 = +2 hours. Raw offsets ignore daylight saving, and integer division
 * drops fractional hours, so a +5:30 zone counts as 5.
 */
fun Calendar.toLocalDate(): Calendar {
    // Вычисляем разницу в часах между временной зоной календаря и локального календаря
    add(
        Calendar.HOUR, Calendar.getInstance().timeZone.rawOffset / 3600000 - timeZone.rawOffset / 3600000
    )
    return this
}
