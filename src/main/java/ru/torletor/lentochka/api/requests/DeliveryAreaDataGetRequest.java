/*
 * Fetches delivery area data through the "DeliveryAreaDataGet" API method. get sends an empty JSON
 * object as the body along with the inherited head data. process decodes a successful reply into
 * DeliveryAreaData and hands it to the listener. A server result other than ClientError.NO_ERROR
 * is posted as a RequestErrorEvent on the default EventBus and then reported to the listener. A
 * transport failure goes through checkError and then reaches the listener as a localized message.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.DeliveryAreaData;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

/**
 * Request for getting delivery area data.
 */

public class DeliveryAreaDataGetRequest extends BaseRequest {

    private DeliveryAreaDataGetListener listener;

    public DeliveryAreaDataGetRequest(DeliveryAreaDataGetListener listener, Context context) {
        this.listener = listener;
    }

    public void get() {
        setMethodName("DeliveryAreaDataGet");

        RestAPI restApi = RestAPIBuilder.buildRetrofitService();
        // The body is an empty JsonObject rather than null; DeliveryInfoRequest passes null
        // instead.
        request = new Request(headRequest, new JsonObject());

        NetworkRequest.performAsyncRequest(restApi.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                answer -> process(answer),
                error -> {
                    // checkError runs before the listener, so it still handles the failure when
                    // the listener is null.
                    checkError(error);
                    if (listener != null) {
                        listener.onAreaDataError(error.getLocalizedMessage());
                    }
                });
    }

    private void process(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            // The reply body is decoded only on the NO_ERROR branch; other results never reach
            // getBody.
            DeliveryAreaData areaData = (DeliveryAreaData) answer.getBody(DeliveryAreaData.class);
            if (listener != null) {
                listener.onAreaDataGet(areaData);
            }
        } else {
            // The EventBus post happens even with no listener attached.
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) {
                listener.onAreaDataError(answer.error);
            }
        }

    }

    public interface DeliveryAreaDataGetListener {
        void onAreaDataGet(DeliveryAreaData areaData);
        void onAreaDataError(String errorMsg);
    }

}
