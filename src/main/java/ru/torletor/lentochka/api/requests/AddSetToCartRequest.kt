/*
 * Sends one set-add call to the cart endpoint and reports the resulting cart to a listener. The
 * call is built in a fixed order: set the method name, wrap the body with the inherited header,
 * serialize to JSON, then pass segment, method and JSON to the service. The listener hears success
 * with the cart and set id. A failed result both posts a global RequestErrorEvent and calls the
 * listener's error method; a transport failure goes through checkError first.
 */
package ru.torletor.lentochka.api.requests

import com.google.gson.Gson

import org.greenrobot.eventbus.EventBus

import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.api.ClientError
import ru.torletor.lentochka.api.body.CartList
import ru.torletor.lentochka.api.body.request.CartSetAdd
import ru.torletor.lentochka.api.network.NetworkRequest
import ru.torletor.lentochka.api.network.Request
import ru.torletor.lentochka.api.network.RestAPIBuilder
import ru.torletor.lentochka.events.RequestErrorEvent

import rx.functions.Action1

class AddSetToCartRequest(val listener: AddSetToCartListener) : BaseRequest() {

    interface AddSetToCartListener {
        fun onAddSetToCartComplete(cartList: CartList, setId: String)

        fun onAddSetToCartError(error: String)
    }

    /**
     * Declared as an operator, so callers can write request[setId]; it returns at once and the
     * listener is called later from the async callback.
     */
    operator fun get(setId: String) {
        methodName = "cartSetAdd"
        val requestData = CartSetAdd(setId, true, true, true)

        val apiService = RestAPIBuilder.buildRetrofitService()
        // The request is stored in the inherited field before serializing, so the JSON carries
        // both the header and this body.
        request = Request(headRequest, requestData)

        val jsonRequest = Gson().toJson(request)
        val call = apiService[AppUtils.getMobileSegment(), methodName, jsonRequest]
        NetworkRequest.performAsyncRequest(call, Action1 { answer ->
            if (answer.requestResult === ClientError.NO_ERROR) {
                // A safe cast keeps a missing or mistyped body from throwing; that case reaches
                // the error callback with an empty message.
                val set = answer.getBody(CartList::class.java) as? CartList
                if (set != null) listener.onAddSetToCartComplete(set, setId) else listener.onAddSetToCartError("")
            } else {
                EventBus.getDefault().post(RequestErrorEvent(answer))
                listener.onAddSetToCartError(answer.error ?: "")
            }
        }, Action1 { e ->
            checkError(e)
            // The error text falls back to toString() when the exception has no localized message.
            listener.onAddSetToCartError(e.localizedMessage ?: e.toString())
        })
    }
}
