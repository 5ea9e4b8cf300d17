/*
 * Fetches the newbie landing data through one async API call with no request body. A successful
 * answer is unwrapped into a LandingNewbie and passed to the listener. A failed result only posts
 * a RequestErrorEvent and does not reach the listener, whose error method is called only when the
 * call itself throws.
 */
package ru.torletor.lentochka.api.requests

import com.google.gson.Gson

import org.greenrobot.eventbus.EventBus

import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.api.ClientError
import ru.torletor.lentochka.api.body.LandingNewbie
import ru.torletor.lentochka.api.network.NetworkRequest
import ru.torletor.lentochka.api.network.Request
import ru.torletor.lentochka.api.network.RestAPIBuilder
import ru.torletor.lentochka.api.network.UtkonosAnswer
import ru.torletor.lentochka.events.RequestErrorEvent

import rx.functions.Action1

class LandingNewbieRequest(private val listener: LandingNewbieListener) : BaseRequest() {

    interface LandingNewbieListener {
        fun onLandingFreshfriendsLoaded(landing: LandingNewbie)

        fun onLandingNewbieError(error: String)
    }

    fun get() {
        methodName = "LandingNewbie"

        val apiService = RestAPIBuilder.buildRetrofitService()
        // The body is null because this method takes no parameters; only the inherited header is
        // sent.
        request = Request(headRequest, null)
        val jsonRequest = Gson().toJson(request)
        val call = apiService[AppUtils.getMobileSegment(), methodName, jsonRequest]
        NetworkRequest.performAsyncRequest(call, Action1 { data -> process(data) }, Action1 { e ->
            checkError(e)
            listener.onLandingNewbieError(e.localizedMessage)
        })
    }

    /**
     * On success the body is cast directly to LandingNewbie and handed to the listener.
     */
    private fun process(data: UtkonosAnswer) {
        if (data.requestResult === ClientError.NO_ERROR) {
            val landing = data.getBody(LandingNewbie::class.java) as LandingNewbie

            listener.onLandingFreshfriendsLoaded(landing)
        } else {
            EventBus.getDefault().post(RequestErrorEvent(data))
        }
    }
}
