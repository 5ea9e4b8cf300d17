/*
 * Relays SMS Retriever broadcasts to a single listener held in the companion object, so
 * bindListener must run before a message arrives or the result is dropped. Success hands the
 * message text on, and a timeout or an absent status becomes an error. Any other status goes to
 * monitoring instead of the listener.
 */
package ru.torletor.lentochka

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

import ru.torletor.lentochka.services.ServicesApiPhone
import ru.torletor.tools.ToolsModule

class SmsReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent?.action) {
            val extras = intent.extras!!
            val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status

            // A missing status, or an extra that is not a Status, casts to null and lands in the
            // null branch.
            when (status?.statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    // Get SMS message contents
                    val consentIntent = extras.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                    intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE).let {
                        smsListener?.onSuccess(it)
                    }
                }
                CommonStatusCodes.TIMEOUT -> {
                    smsListener?.onError(CommonStatusCodes.TIMEOUT)
                }
                null -> smsListener?.onError(null)

                else -> {
                    ToolsModule.provideMonitoring().phoneConfirmationFailure("Unhandled status in sms receiver ${status?.statusCode}")
                }
            }
        }
    }

    companion object {

        private var smsListener: ServicesApiPhone.SmsListener? = null

        /**
         * Replaces any earlier listener, since one is shared by all receiver instances.
         */
        fun bindListener(smsListener: ServicesApiPhone.SmsListener) {
            this.smsListener = smsListener
        }
    }
}
