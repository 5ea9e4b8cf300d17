package ru.torletor.lentochka.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import timber.log.Timber

object DateTimeUtils {

    /**Возвращает строку с датой и временем в формате yyyy-MM-dd HH:mm:ss,
     * либо пустую строку, если дату и время не удалось разобрать
     * */
    fun getDateTimeTitle(date: String, time: String): String {

        return StringBuilder().apply {
            try {
                val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

                // Parsing and re-formatting zero-pads fields; a ParseException yields "".
                val dateTime = formatter.parse("$date $time")!!

                append(formatter.format(dateTime))
            } catch (e: ParseException) {
                Timber.e(e)
                return@getDateTimeTitle ""
            }
        }.toString()
    }
}
