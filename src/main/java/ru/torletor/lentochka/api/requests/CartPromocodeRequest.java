/*
 * Adds or removes a promo code on the cart through two asynchronous API calls that share one
 * listener. add stores the code in a field, sends it as Code and passes the answer to processAdd.
 * clear sends an empty body and passes the answer to processClear. Both paths report failures
 * through onCartPromocodeAddError with the last stored code, and transport failures pass through
 * checkError first.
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

public class CartPromocodeRequest extends BaseRequest {
    private CartPromocodeAddListener listener;
    /**
     * The field starts empty, so a clear on a fresh instance reports errors with an empty code.
     * The callbacks read it when the answer arrives, after add has set it.
     */
    private String promocode = "";


    public CartPromocodeRequest(CartPromocodeAddListener listener) {
        this.listener = listener;
    }

    public void clear() {
        setMethodName("CartPromocodeDelete");
        RestAPI retrofitAPI = RestAPIBuilder.buildRetrofitService();
        // The delete call sends only the head and an empty body.
        JsonObject body = new JsonObject();

        Request request = new Request(headRequest, body);

        NetworkRequest.performAsyncRequest(retrofitAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), answer -> {
            processClear(answer);
        }, throwable -> {
            checkError(throwable);
            if (listener != null) {
                listener.onCartPromocodeAddError(promocode, throwable.getLocalizedMessage());
            }
        });
    }

    public void add(String code) {
        RestAPI retrofitAPI = RestAPIBuilder.buildRetrofitService();

        setMethodName("CartPromocodeAdd");

        // The code is saved before sending so the asynchronous callbacks can report which code
        // they concern.
        promocode = code;

        JsonObject body = new JsonObject();
        body.addProperty("Code", promocode);

        request = new Request(headRequest, body);

        NetworkRequest.performAsyncRequest(retrofitAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), answer -> {
            processAdd(answer);
        }, throwable -> {
            checkError(throwable);

            if (listener != null) {
                listener.onCartPromocodeAddError(promocode, throwable.getLocalizedMessage());
            }
        });
    }

    private void processAdd(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            if (listener != null) {
                listener.onCartPromocodeAdded(promocode);
            }
        } else {
            // A server error is posted to the EventBus as well as passed to the listener.
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) {
                listener.onCartPromocodeAddError(promocode, answer.error);
            }
        }
    }

    private void processClear(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            if (listener != null) {
                listener.onCartPromocodeCleared();
            }
        } else {
            // Unlike processAdd, a failed delete is not posted to the EventBus. The listener
            // receives it through the add error callback.
            if (listener != null) {
                listener.onCartPromocodeAddError(promocode, answer.error);
            }
        }
    }

    public interface CartPromocodeAddListener {
        void onCartPromocodeAdded(String code);
        void onCartPromocodeAddError(String code, String errorMessage);
        void onCartPromocodeCleared();
    }
}
