/*
 * Contract for an in-app payment flow. It checks readiness, starts a payment for an activity with
 * a request code, and then takes the returned Intents in processPayment, or in
 * processPaymentError, which yields a message.
 */
package ru.torletor.lentochka.services

import android.app.Activity
import android.content.Context
import android.content.Intent

interface ServicesPaymentClient {

    fun isReadyToPay(context: Context)

    fun processPayment(data: Intent?)

    fun processPaymentError(data: Intent?): String?

    fun errorCode(): Int

    fun startPayment(activity: Activity, requestCode: Int, totalCost: String)
}
