/*
 * Reports app problems to Sentry, and a few paths also send them to the crash service or the
 * analytics service. init configures Sentry with the release and with a beforeSend hook that asks
 * callState for a fresh ApplicationState on each outgoing event. The hook exists only after init
 * has run. Each report method builds a SentryEvent with a fixed title from message() and extras
 * for its variable data, then captures it, and the hook then keeps or drops the event.
 * setUserProperties sets the Sentry user that later events carry.
 */
package ru.torletor.lentochka.analytics.monitoring

import android.os.Bundle
import com.google.gson.JsonObject
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryOptions.BeforeSendCallback
import io.sentry.protocol.Message
import io.sentry.protocol.User
import ru.torletor.lentochka.ServicesAnalyticsImpl
import ru.torletor.lentochka.ServicesCrashImpl
import ru.torletor.tools.analytics.UserProperties
import ru.torletor.tools.backend.ServerManager

object MonitoringImpl : Monitoring {

    override fun init(url: String, version: String, callState: () -> ApplicationState) {
        try {
            Sentry.init { it ->
                it.dsn = url
                it.release = version
                it.dist = "google"
                // Only events from the production environment are sent
                it.beforeSend = BeforeSendCallback { event, _ ->
                    val state = callState.invoke()
                    // Returning null from beforeSend makes Sentry discard the event, so in any
                    // non-production environment nothing reaches Sentry, including the events from
                    // exception(). The crash-service call in exception() is not affected by this
                    // filter.
                    if (state.environment == ServerManager.ServerEnvironment.Production) {
                        event.setExtra("state", state)
                        event
                    } else null
                }
            }
        } catch (e: Exception) {
            // A failure during Sentry setup is recorded by the crash service instead of being
            // thrown to the caller.
            ServicesCrashImpl.recordException(e)
        }
    }

    override fun emptyAddresses() {
        val event = SentryEvent()
        event.message = message("Empty addresses")
        Sentry.captureEvent(event)
    }

    override fun orderCreationFailed(message: String?) {
        val event = SentryEvent()
        event.message = message("Order creation failed")
        event.setExtra("message", message)
        Sentry.captureEvent(event)
    }

    override fun cartItemModifyFailed(sku: String?, message: String?) {
        val event = SentryEvent()
        event.message = message("Adding item to cart failed")
        event.setExtra("sku", sku)
        event.setExtra("message", message)
        Sentry.captureEvent(event)
    }

    override fun addPastOrderToCartFailed(message: String?) {
        val event = SentryEvent()
        event.message = message("Adding past order to cart failed")
        event.setExtra("message", message)
        Sentry.captureEvent(event)
    }

    override fun addOrderToCartFailed(message: String?) {
        val event = SentryEvent()
        event.message = message("Adding order to cart failed")
        event.setExtra("message", message)
        Sentry.captureEvent(event)
    }

    override fun addingPaymentCardFailed(message: String?) {
        val event = SentryEvent()
        event.message = message("Adding payment card failed")
        event.setExtra("message", message)
        Sentry.captureEvent(event)
    }

    override fun deleteFromCartFailed(sku: String?, message: String?) {
        val event = SentryEvent()
        event.message = message("Delete from cart failed")
        event.setExtra("sku", sku)
        event.setExtra("message", message)
        Sentry.captureEvent(event)
    }

    override fun promocodeUseFailed(promocode: String?, message: String?) {
        val event = SentryEvent()
        event.message = message("Promocode use failed")
        event.setExtra("promocode", promocode)
        event.setExtra("message", message)
        Sentry.captureEvent(event)
    }

    override fun changingDeliveryFailed(message: String?) {
        val event = SentryEvent()
        event.message = message("Changing Delivery Address Failed")
        event.setExtra("message", message)
        Sentry.captureEvent(event)
    }

    override fun paymentProcessFailed(paymentTypeId: String?, orderId: String?, exception: Throwable?) {
        // The throwable is attached to the event, while the title and the two IDs describe it;
        // unlike most methods here, no message extra is set.
        val event = SentryEvent(exception)
        event.message = message("Payment failed")
        event.setExtra("paymentType", paymentTypeId)
        event.setExtra("orderId", orderId)
        Sentry.captureEvent(event)
    }

    override fun emptyPaymentMethods(message: String?) {
        val event = SentryEvent()
        event.message = message("Empty payments")
        event.setExtra("message", message)
        Sentry.captureEvent(event)
    }

    override fun emptyIntervals(message: String?) {
        val event = SentryEvent()
        event.message = message("Empty intervals")
        event.setExtra("message", message)
        Sentry.captureEvent(event)
    }

    override fun noDefaultPaymentMethod(message: String?) {
        val event = SentryEvent()
        event.message = message("No default payment method")
        event.setExtra("message", message)
        Sentry.captureEvent(event)
    }

    override fun emptySearch(request: JsonObject?) {
        val event = SentryEvent()
        event.message = message("Empty good items")
        event.setExtra("request", request)
        Sentry.captureEvent(event)
    }

    override fun responseError(methodName: String?, error: Throwable?) {
        val event = SentryEvent(error)
        event.message = message("Response Error")
        event.setExtra("method_name", methodName)
        Sentry.captureEvent(event)
    }

    override fun responseError(methodName: String?, message: String?) {
        // The text is wrapped in an Exception so the event carries it as an exception value; it is
        // not also stored as an extra.
        val event = SentryEvent(java.lang.Exception(message))
        event.message = message("Response Error")
        event.setExtra("method_name", methodName)
        Sentry.captureEvent(event)
    }

    override fun responseError(methodName: String?, request: String?, message: String?) {
        val event = SentryEvent(java.lang.Exception(message))
        event.message = message("Response Error")
        event.setExtra("method_name", methodName)
        // The request text is stored as given, as an extra next to the method name.
        event.setExtra("request", request)
        Sentry.captureEvent(event)
    }

    override fun responseResult(methodName: String?, result: String?) {
        // This goes to analytics, not Sentry, so the production-only filter set in init does not
        // apply here.
        ServicesAnalyticsImpl.logEvent("response_result", Bundle().apply {
            putString("method_name", methodName)
            putString("result", result)
        })
    }

    override fun exception(exception: Throwable?) {
        // A null throwable is ignored, so nothing is sent to either backend.
        if (exception == null) return
        val event = SentryEvent(exception)
        // No title is set, so the throwable alone describes the event; the same throwable is then
        // also recorded by the crash service.
        Sentry.captureEvent(event)
        ServicesCrashImpl.recordException(exception)
    }

    override fun phoneConfirmationFailure(message: String?) {
        // Unlike the message-only responseError, this both wraps the text in an Exception and
        // keeps it as an extra.
        val event = SentryEvent(Exception(message))
        event.message = message("Phone Confirmation")
        event.setExtra("message", message)
        Sentry.captureEvent(event)
    }

    override fun setUserProperties(userProperties: UserProperties) {
        val user = User()
        user.id = userProperties.id
        // The boolean flags are turned into the strings "true" or "false".
        user.others = mapOf(
                "isAdultConfirmed" to userProperties.isAdultConfirmed.toString(),
                "isPhoneConfirmed" to userProperties.isPhoneConfirmed.toString()
        )
        // This replaces the current user, so events captured after this call carry this id and
        // these flags.
        Sentry.setUser(user)
    }

    /**
     * Builds the event title. Titles are fixed per method, and variable details go into extras.
     */
    private fun message(title: String) = Message().apply {
        message = title
    }
}
