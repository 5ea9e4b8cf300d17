/*
 * Fetches the delivery areas that fall inside a latitude/longitude box through the
 * "DeliveryAreaListGet" API method. get copies the four bounds out of a DeliveryAreaList into the
 * JSON body, wraps it with the inherited head data and sends it asynchronously. process decodes a
 * successful reply into an AreaDeliveryList for the listener. Server-side failures are posted as a
 * RequestErrorEvent on the default EventBus and then given to the listener. Transport failures go
 * through checkError and then to the listener.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.AreaDeliveryList;
import ru.torletor.lentochka.api.body.request.DeliveryAreaList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

/**
 * Request for getting delivery areas list
 */

public class DeliveryAreaListGetRequest extends BaseRequest {

    private DeliveryAreaListGetListener listener;

    public DeliveryAreaListGetRequest(DeliveryAreaListGetListener listener) {
        this.listener = listener;
    }

    /**
     * areaList must not be null, since its getters are called directly; a null argument throws
     * before any network call starts.
     */
    public void get(DeliveryAreaList areaList) {
        setMethodName("DeliveryAreaListGet");

        RestAPI restApi = RestAPIBuilder.buildRetrofitService();

        JsonObject bodyObject = new JsonObject();
        // For example, bounds of latitude 55.5 to 55.9 and longitude 37.3 to 37.9 give minLatitude
        // 55.5, maxLatitude 55.9, minLongitude 37.3 and maxLongitude 37.9. These keys start in
        // lower case, unlike the capitalized keys the other requests send.
        bodyObject.addProperty("minLatitude", areaList.getMinLat());
        bodyObject.addProperty("maxLatitude", areaList.getMaxLat());
        bodyObject.addProperty("minLongitude", areaList.getMinLon());
        bodyObject.addProperty("maxLongitude", areaList.getMaxLon());

        // The request is built only after the body is complete, so it carries all four bounds.
        request = new Request(headRequest, bodyObject);

        NetworkRequest.performAsyncRequest(restApi.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                answer -> process(answer),
                error -> {
                    checkError(error);
                    if (listener != null) {
                        listener.onAreaListError(error.getLocalizedMessage());
                    }
                });
    }

    private void process(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            // The reply type is AreaDeliveryList, which is not the same type as the
            // DeliveryAreaList argument used to build the query.
            AreaDeliveryList areaList = (AreaDeliveryList) answer.getBody(AreaDeliveryList.class);
            if (listener != null) {
                listener.onAreaListGet(areaList);
            }
        } else {
            // The whole answer is broadcast, not just its error text, before the listener is told.
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) {
                listener.onAreaListError(answer.error);
            }
        }

    }

    public interface DeliveryAreaListGetListener {
        void onAreaListGet(AreaDeliveryList areaList);
        void onAreaListError(String errorMsg);
    }

}
