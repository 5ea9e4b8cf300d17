/*
 * Checks the timeDifferenceText extension on a plain Application, so it runs without the app's own
 * application class.
 */
package ru.torletor.lentochka.utils

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TextTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun timeDifferenceTextSplitsHoursAndMinutesAndSaysNowUnderAMinute() {
        // 5 400 000 ms is 90 minutes, which reads as 1 hour and 30 minutes; 60 000 ms, exactly one
        // minute, still reads "now".
        assertEquals("in 1 hour 30 minutes", context.timeDifferenceText(5_400_000L))
        assertEquals("now", context.timeDifferenceText(60_000L))
    }
}
