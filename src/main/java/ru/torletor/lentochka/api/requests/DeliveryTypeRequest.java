/*
 * Loads the available delivery types through the "DeliveryTypeSearch" API method and passes them
 * to the listener as a DeliveryTypeList. The body is an empty JSON object sent with the inherited
 * head data. The listener interface has only a success callback. A server result other than
 * ClientError.NO_ERROR, or a transport failure, is handled only by checkSession or checkError and
 * never reaches the listener.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.DeliveryTypeList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;

/**
 * Request for getting delivery types
 */

public class DeliveryTypeRequest extends BaseRequest{

    private DeliveryTypeListener listener;

    public DeliveryTypeRequest(DeliveryTypeListener listener) {
        this.listener = listener;
    }

    public void get(){

        setMethodName("DeliveryTypeSearch");

        RestAPI restApi = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, new JsonObject());

        NetworkRequest.performAsyncRequest(restApi.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                deliveryTypeAnswer -> {
                    // checkSession sees every answer, whatever its result code, before the code is
                    // tested.
                    checkSession(deliveryTypeAnswer);
                    // Only on NO_ERROR is the body decoded and handed on; any other result ends
                    // here without a callback.
                    if (deliveryTypeAnswer.getRequestResult() == ClientError.NO_ERROR) {
                        DeliveryTypeList deliveryTypeList = (DeliveryTypeList) deliveryTypeAnswer.getBody(DeliveryTypeList.class);

                        if (listener != null) {
                            listener.onDeliveryTypeLoaded(deliveryTypeList);
                        }
                    }
                },
                error -> checkError(error));

    }


    public interface DeliveryTypeListener {
        void onDeliveryTypeLoaded(DeliveryTypeList deliveryInfo);
    }

}
