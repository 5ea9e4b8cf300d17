/*
 * Builds readable duration text, either from milliseconds or from the gap between now and a
 * Calendar, with plural resources for hours and minutes.
 */
package ru.torletor.lentochka.utils

import android.content.Context

import java.util.Calendar

import ru.torletor.lentochka.R

/**
 * Hours are whole hours and minutes are the remainder after them. A zero hour count gives an empty
 * hours part. 60 seconds or less gives the "now" string. Example: 3,723,000 ms is 3723 s, or 62
 * min, which becomes 1 hour plus 2 minutes in in_time_hour_min.
 */
fun Context.timeDifferenceText(difference: Long) = (difference / 1000).let { seconds ->
    ((seconds / 60).let { minutes ->
        val hours = (minutes / 60).toInt()

        Pair(
//            hours
            if (hours > 0) resources.getQuantityString(R.plurals.hours_plural, hours, hours) else "",
//            minutes
            if (minutes > 0) with((minutes - hours * 60).toInt()) {
                resources.getQuantityString(
                    R.plurals.minutes_plural,
                    this,
                    this
                )
            } else ""
        )
    }).let { (hours, minutes) ->
        if (seconds > 60) getString(R.string.in_time_hour_min, hours, minutes) else getString(R.string.now)
    }
}

/**
 * toLocalDate mutates the calendar passed in. The absolute difference makes past and future dates
 * give the same text.
 */
fun Context.timeDifferenceText(date: Calendar) = Calendar.getInstance().let { now ->
    Math.abs(now.timeInMillis - date.toLocalDate().timeInMillis).let { difference ->
        timeDifferenceText(difference)
    }
}
