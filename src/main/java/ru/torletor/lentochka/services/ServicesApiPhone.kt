/*
 * Contract for listening for an incoming SMS. startSmsReceiver reports the message text or a
 * failure through ReadSmsCallback.
 */
package ru.torletor.lentochka.services

import android.content.Context

interface ServicesApiPhone {

    fun startSmsReceiver(context: Context, callback: ReadSmsCallback)

    /**
     * A listener failure carries an optional status code, while a task failure carries the thrown
     * exception.
     */
    interface ReadSmsCallback {
        fun onSuccess(message: String?)
        fun onListenerFailure(statusCode: Int?)
        fun onTaskFailure(e: Exception)
    }

    interface SmsListener {
        fun onSuccess(message: String?)
        fun onError(statusCode: Int?)
    }

}
