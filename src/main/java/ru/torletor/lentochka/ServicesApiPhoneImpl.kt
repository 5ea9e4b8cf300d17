/*
 * Starts an SMS User Consent request through the Play Services SmsRetriever. Once the request
 * succeeds, it binds a listener on SmsReceiver that forwards received messages and listener errors
 * to the caller's callback. A failure to start the request goes to onTaskFailure instead.
 */
package ru.torletor.lentochka

import android.content.Context
import com.google.android.gms.auth.api.phone.SmsRetriever
import ru.torletor.lentochka.services.ServicesApiPhone
import ru.torletor.lentochka.services.ServicesApiPhone.ReadSmsCallback
import ru.torletor.lentochka.services.ServicesApiPhone.SmsListener

object ServicesApiPhoneImpl : ServicesApiPhone {

    override fun startSmsReceiver(context: Context, callback: ReadSmsCallback) {
        // A null sender asks for consent for a message from any sender.
        SmsRetriever.getClient(context).startSmsUserConsent(null).apply {
            addOnSuccessListener { listenSms(callback) }
            addOnFailureListener { callback.onTaskFailure(it) }
        }
    }

    private fun listenSms(callback: ReadSmsCallback) {
        SmsReceiver.bindListener(object : SmsListener {
            override fun onSuccess(message: String?) {
                // A null message is dropped without notifying the callback.
                message?.let(callback::onSuccess)
            }

            override fun onError(statusCode: Int?) {
                callback.onListenerFailure(statusCode)
            }
        })
    }
}
