/*
 * Drives the Google Pay flow through the wallet client that GooglePayUtils builds. isReadyToPay
 * stores an availability flag on the application object. startPayment opens the payment sheet,
 * whose result comes back to the activity under the given request code. That returned intent then
 * goes to processPayment on success or to processPaymentError on failure.
 */
package ru.torletor.lentochka

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData

import org.greenrobot.eventbus.EventBus

import ru.torletor.lentochka.events.GooglePayConfirmationEvent
import ru.torletor.lentochka.services.ServicesPaymentClient

import timber.log.Timber

object ServicesPaymentClientImpl : ServicesPaymentClient {

    /**
     * Lets callers match the activity result code that AutoResolveHelper uses for a failed
     * payment.
     */
    override fun errorCode(): Int {
        return AutoResolveHelper.RESULT_ERROR
    }

    override fun isReadyToPay(context: Context) {
        val isReadyToPayJson = GooglePayUtils.createIsReadyToPayRequest()
        val task = GooglePayUtils.createPaymentClient(context).isReadyToPay(isReadyToPayJson)

        task.addOnCompleteListener { completedTask ->
            try {
                // getResult rethrows a failed check as ApiException, and the catch turns that into
                // a false flag.
                val result = completedTask.getResult(ApiException::class.java)
                UtkonosApplication.getApp().isReadyToPayByGooglePay = result
            } catch (e : ApiException){
                UtkonosApplication.getApp().isReadyToPayByGooglePay = false
                Timber.e(e)
            }
        }
    }

    override fun startPayment(activity: Activity, requestCode: Int, totalCost: String) {
        val paymentDataRequest = GooglePayUtils.createPaymentDataRequest(totalCost)
        val task = GooglePayUtils.createPaymentClient(activity).loadPaymentData(paymentDataRequest)
        AutoResolveHelper.resolveTask(task, activity, requestCode)
    }

    override fun processPayment(data: Intent?) {
        val paymentData = if (data != null) PaymentData.getFromIntent(data) else null
        // Posts only when the intent carries payment data, so a null intent or one without it
        // posts nothing.
        paymentData?.let {
            val googlePayResponse = GooglePayUtils.getGooglePayResponse(paymentData)
            val tokenizationData = googlePayResponse.paymentMethodData.tokenizationData

            EventBus.getDefault().post(GooglePayConfirmationEvent(tokenizationData!!.token))
        }
    }

    override fun processPaymentError(data: Intent?) :String {
        // Yields an empty string when no status can be read from the intent.
        var status : Status? = AutoResolveHelper.getStatusFromIntent(data)
        return status?.let {
            "code: ${status.statusCode}, message: ${status.statusMessage}"
        }.orEmpty()
    }
}
