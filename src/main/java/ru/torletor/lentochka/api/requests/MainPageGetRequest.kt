/*
 * Requests the main page and tells which blocks the server should include. The request JSON has
 * the shape {"Return":{Banners:1,…},"Client":"Android"}, wrapped with the inherited header. Each
 * answer goes through checkSession before its result is checked. Success is delivered only when a
 * listener is set. A failed result posts a RequestErrorEvent, and a transport failure only reaches
 * checkError, since the listener has no error method.
 */
package ru.torletor.lentochka.api.requests

import com.google.gson.Gson
import com.google.gson.JsonObject

import org.greenrobot.eventbus.EventBus

import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.api.ClientError
import ru.torletor.lentochka.api.body.MainPage
import ru.torletor.lentochka.api.network.NetworkRequest
import ru.torletor.lentochka.api.network.Request
import ru.torletor.lentochka.api.network.RestAPIBuilder
import ru.torletor.lentochka.events.RequestErrorEvent

import rx.functions.Action1

class MainPageGetRequest(private val listener: MainPageGetListener?) : BaseRequest() {

    interface MainPageGetListener {
        fun onMainPageGetComplete(page: MainPage)
    }

    fun get() {
        methodName = "MainpageGet"
        // This local JsonObject is the body; it is separate from the inherited request field set
        // further down.
        val request = JsonObject()
        val map = JsonObject()
        // Each flag set to 1 asks for one block of the page; removing a line leaves that block out
        // of the request.
        map.addProperty("Banners", 1)
        map.addProperty("Orders", 1)
        map.addProperty("GoodsTrend", 1)
        map.addProperty("PromoAction", 1)
        map.addProperty("DeliveryOrderForRating", 1)
        map.addProperty("GoodsOffers", 1)
        map.addProperty("FavoriteBrands", 1)
        map.addProperty("Novelty", 1)
        map.addProperty("HubTime", 1)
        map.addProperty("GoodsExclusiveOffers", 1)

        request.add("Return",map);
        request.addProperty("Client","Android");

        val apiService = RestAPIBuilder.buildRetrofitService()
        // this.request is the inherited field, so the qualifier is needed to tell it apart from
        // the local body above.
        this.request = Request(headRequest, request)
        val jsonRequest = Gson().toJson(this.request)
        val call = apiService[AppUtils.getMobileSegment(), methodName, jsonRequest]
        NetworkRequest.performAsyncRequest(call, Action1 { answer ->
            checkSession(answer)
            if (answer.requestResult === ClientError.NO_ERROR) {
                // The call is sent even with a null listener; the parsed page is then dropped.
                if (listener != null) {
                    val mainPage = answer.getBody(MainPage::class.java) as MainPage
                    listener.onMainPageGetComplete(mainPage)
                }
            } else {
                EventBus.getDefault().post(RequestErrorEvent(answer))
            }
        }, Action1 { e -> checkError(e) })
    }
}
