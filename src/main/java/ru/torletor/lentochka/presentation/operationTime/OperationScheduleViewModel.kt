/*
 * Formats a Calendar's time of day on a 24-hour clock with a dash, so 14:05 becomes "14-05".
 */
package ru.torletor.lentochka.presentation.operationTime

import androidx.lifecycle.ViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class OperationScheduleViewModel : ViewModel() {

    fun formatTime(time: Calendar): String {
        val sdf = SimpleDateFormat("HH-mm", Locale.UK)
        return sdf.format(time.time)
    }
}
