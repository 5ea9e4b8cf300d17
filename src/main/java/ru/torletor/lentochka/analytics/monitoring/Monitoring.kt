/*
 * Declares the monitoring contract. init connects the reporting backend with a release and a
 * provider of the current app state. The other methods report named business failures, empty data,
 * backend response errors and raw exceptions. Every argument is nullable, so callers can pass
 * whatever they have. Through WithUserProperties, user identity updates go through the same
 * object.
 */
package ru.torletor.lentochka.analytics.monitoring

import com.google.gson.JsonObject
import ru.torletor.tools.analytics.WithUserProperties

interface Monitoring : WithUserProperties {

    fun init(url: String, version: String, callState: () -> ApplicationState)

    fun emptyAddresses()
    fun orderCreationFailed(message: String?)
    fun cartItemModifyFailed(sku: String?, message: String?)
    fun addPastOrderToCartFailed(message: String?)
    fun addOrderToCartFailed(message: String?)
    fun addingPaymentCardFailed(message: String?)
    fun deleteFromCartFailed(sku: String?, message: String?)
    fun promocodeUseFailed(promocode: String?, message: String?)
    fun changingDeliveryFailed(message: String?)
    fun paymentProcessFailed(paymentTypeId: String?, orderId: String?, exception: Throwable?)
    fun emptyPaymentMethods(message: String?)
    fun emptyIntervals(message: String?)
    fun noDefaultPaymentMethod(message: String?)

    fun emptySearch(request: JsonObject?)

    /**
     * The three overloads differ only in how the failure is given: as a throwable, as a message
     * text, or as a request plus a message.
     */
    fun responseError(methodName: String?, error: Throwable?)
    fun responseError(methodName: String?, message: String?)
    fun responseError(methodName: String?, request: String?, message: String?)
    fun responseResult(methodName: String?, result: String?)
    fun exception(exception: Throwable?)

    fun phoneConfirmationFailure(message: String?)
}
