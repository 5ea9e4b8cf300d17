/*
 * Loads a DeliveryInfo object through the "DeliveryInfo" API method. get sends the inherited head
 * data with a null body and starts the asynchronous call. process hands the decoded DeliveryInfo
 * to the listener when the result is ClientError.NO_ERROR. Otherwise it posts a RequestErrorEvent
 * on the default EventBus and passes the error text on. Transport failures go through checkError
 * before the listener gets the localized message.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.DeliveryInfo;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

/**
 * Request for {@link DeliveryInfo}
 */
public class DeliveryInfoRequest extends BaseRequest {

    private DeliveryInfoListener listener;

    public DeliveryInfoRequest(DeliveryInfoListener listener) {
        this.listener = listener;
    }

    public void get() {
        setMethodName("DeliveryInfo");

        RestAPI restApi = RestAPIBuilder.buildRetrofitService();
        // The body is null here, whereas the parameterless DeliveryAreaDataGetRequest and
        // DeliveryTypeRequest pass an empty JsonObject.
        request = new Request(headRequest, null);

        NetworkRequest.performAsyncRequest(restApi.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                answer -> process(answer),
                error -> {
                    // checkError runs even when no listener is attached.
                    checkError(error);
                    if (listener != null) {
                        listener.onDeliveryInfoError(error.getLocalizedMessage());
                    }
                });
    }

    private void process(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            DeliveryInfo deliveryInfo = (DeliveryInfo) answer.getBody(DeliveryInfo.class);
            if (listener != null) {
                listener.onDeliveryInfoLoaded(deliveryInfo);
            }
        } else {
            // Posted before the listener callback, with the complete answer rather than just its
            // message.
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) {
                listener.onDeliveryInfoError(answer.error);
            }
        }

    }


    public interface DeliveryInfoListener {
        void onDeliveryInfoLoaded(DeliveryInfo deliveryInfo);
        void onDeliveryInfoError(String errorMsg);
    }
}
