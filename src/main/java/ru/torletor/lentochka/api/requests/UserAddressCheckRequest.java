/*
 * Asks the server method "UserAddressCheck" whether delivery is possible at a given coordinate.
 * check sends Latitude and Longitude in a JSON body. On success it reads the CanDelivery flag from
 * the answer and passes it to the listener as a plain boolean. Server errors are posted as a
 * RequestErrorEvent on the default EventBus and passed to the error callback. Transport failures
 * go through checkError first.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class UserAddressCheckRequest extends BaseRequest {

    public interface UserAddressCheckListener {
        void onUserAddressCheckComplete(boolean canDelivery);
        void onUserAddressCheckError(String error);
    }

    private UserAddressCheckListener listener;

    public UserAddressCheckRequest(UserAddressCheckListener listener) {
        this.listener = listener;
    }

    public void check(double latitude, double longitude) {
        setMethodName("UserAddressCheck");
        JsonObject requestBody = new JsonObject();
        // Doubles are added as JSON numbers, not strings. For example, 55.75 is sent as
        // "Latitude":55.75.
        requestBody.addProperty("Latitude", latitude);
        requestBody.addProperty("Longitude", longitude);
        RestAPI api = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, requestBody);
        NetworkRequest.performAsyncRequest(api.get(AppUtils.getMobileSegment(),
                methodName, new Gson().toJson(request)),
                answer -> {
                    if (answer.getRequestResult() == ClientError.NO_ERROR) {
                        if (listener != null) {
                            // The answer body is parsed only when a listener is present to receive
                            // the flag.
                            CheckDeliveryObject checkDeliveryObject = answer.getBody(CheckDeliveryObject.class);
                            listener.onUserAddressCheckComplete(checkDeliveryObject.CanDelivery);
                        }
                    } else {
                        EventBus.getDefault().post(new RequestErrorEvent(answer));
                        if (listener != null) listener.onUserAddressCheckError(answer.error);
                    }
                },
                error -> {
                    checkError(error);
                    if (listener != null) listener.onUserAddressCheckError(error.getLocalizedMessage());
                });
    }

    /**
     * CanDelivery is a primitive, so an answer without that key leaves it false, which the
     * listener reads as no delivery.
     */
    private class CheckDeliveryObject {
        public boolean CanDelivery;
    }
}
