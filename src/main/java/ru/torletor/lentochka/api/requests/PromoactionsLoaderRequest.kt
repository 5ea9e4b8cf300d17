/*
 * Loads promo actions with a PromoactionSearch body and reports them to a listener. get uses
 * default arguments, so a bare get() searches with an empty id and empty features, with goods
 * lists and model grouping off. The answer goes to process, which sends success to the listener.
 * On a failed result, process posts a RequestErrorEvent and also calls the listener's error
 * method. A transport failure runs checkError and then notifies the listener.
 */
package ru.torletor.lentochka.api.requests

import com.google.gson.Gson

import org.greenrobot.eventbus.EventBus

import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.api.ClientError
import ru.torletor.lentochka.api.body.PromoactionList
import ru.torletor.lentochka.api.body.request.PromoactionSearch
import ru.torletor.lentochka.api.network.NetworkRequest
import ru.torletor.lentochka.api.network.Request
import ru.torletor.lentochka.api.network.RestAPIBuilder
import ru.torletor.lentochka.api.network.UtkonosAnswer
import ru.torletor.lentochka.events.RequestErrorEvent

import rx.functions.Action1

class PromoactionsLoaderRequest(private val listener: PromoactionsLoaderListener) : BaseRequest() {

    interface PromoactionsLoaderListener {
        fun onPromoactionsLoaded(promoactionList: PromoactionList)

        /**
         * The message may be null: both the answer error and the exception's localized message can
         * be null.
         */
        fun onPromoactionsLoaderError(error: String?)
    }

    fun get(promoactionId: String = "", supportFeatures: String = "", promoactionGoodsItemList: Boolean = false, modelGroupingInside: Boolean = false) {
        methodName = "PromoactionSearch"
        val apiService = RestAPIBuilder.buildRetrofitService()
        // The caller's arguments go into PromoactionSearch together with three fixed flags, and
        // the result is stored in the inherited request field before being serialized.
        this@PromoactionsLoaderRequest.request = Request(headRequest,
                PromoactionSearch(promoactionId, true, false, false, promoactionGoodsItemList, supportFeatures, modelGroupingInside))
        val jsonRequest = Gson().toJson(this@PromoactionsLoaderRequest.request)
        val call = apiService[AppUtils.getMobileSegment(), methodName, jsonRequest]

        NetworkRequest.performAsyncRequest(call, Action1 { data -> process(data) }, Action1 { e ->
            checkError(e)
            listener.onPromoactionsLoaderError(e.localizedMessage)
        })
    }

    /**
     * Both failure paths reach the listener, so callers can rely on exactly one callback per
     * answer.
     */
    private fun process(data: UtkonosAnswer) {
        if (data.requestResult === ClientError.NO_ERROR) {
            val promoactions = data.getBody(PromoactionList::class.java) as PromoactionList

            listener.onPromoactionsLoaded(promoactions)
        } else {
            EventBus.getDefault().post(RequestErrorEvent(data))
            listener.onPromoactionsLoaderError(data.error)
        }
    }
}
