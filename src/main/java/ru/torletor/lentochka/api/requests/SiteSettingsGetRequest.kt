/*
 * Fetches one site setting by name from the backend and reports the outcome to a listener.
 * getSiteSetting wraps the setting name in a JSON parameter object with headRequest, serializes it
 * with Gson and sends it asynchronously. A success result code goes to onSiteSettingLoaded. Any
 * other code both posts a RequestErrorEvent on the default EventBus and calls onSiteSettingError.
 */
package ru.torletor.lentochka.api.requests

import com.google.gson.Gson
import com.google.gson.JsonObject
import org.greenrobot.eventbus.EventBus
import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.api.ClientError
import ru.torletor.lentochka.api.network.NetworkRequest
import ru.torletor.lentochka.api.network.Request
import ru.torletor.lentochka.api.network.RestAPI
import ru.torletor.lentochka.api.network.RestAPIBuilder
import ru.torletor.lentochka.api.network.UtkonosAnswer
import ru.torletor.lentochka.events.RequestErrorEvent
import rx.functions.Action1

class SiteSettingsGetRequest(val listener: SiteSettingsGetRequestListener) : BaseRequest() {

    fun getSiteSetting(settingName: String) {
        methodName = "SiteSettingsGet"

        val api: RestAPI = RestAPIBuilder.buildRetrofitService()

        val requestParamObject = JsonObject()
        requestParamObject.addProperty("SettingName", settingName)

        request = Request(headRequest, requestParamObject)

        NetworkRequest.performAsyncRequest<UtkonosAnswer>(
            api.get(AppUtils.getMobileSegment(), methodName, Gson().toJson(request)),
            Action1 { res ->
                if (res.requestResult == ClientError.NO_ERROR) {
                    listener.onSiteSettingLoaded(res)
                } else {
                    EventBus.getDefault().post(RequestErrorEvent(res))
                    listener.onSiteSettingError(res.error)
                }
            },
            Action1 { err ->
                checkError(err)
                // Transport failures pass through checkError first, and the listener is told only
                // when the throwable has a message, so a message-less failure reaches neither
                // callback.
                err.message?.let { listener.onSiteSettingError(it) }
            })
    }

    interface SiteSettingsGetRequestListener {
        fun onSiteSettingLoaded(res: UtkonosAnswer)
        fun onSiteSettingError(error: String)
    }
}
