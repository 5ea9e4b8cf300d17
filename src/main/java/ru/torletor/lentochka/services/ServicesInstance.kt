/*
 * Contract for fetching the instance push token asynchronously. The token or an error message
 * arrives on InstanceIdListener.
 */
package ru.torletor.lentochka.services

import android.content.Context

interface ServicesInstance {
    interface InstanceIdListener {
        fun onSuccess(pushToken: String)
        fun onError(error: String)
    }

    fun getInstanceId(context: Context, callback: InstanceIdListener)
}
