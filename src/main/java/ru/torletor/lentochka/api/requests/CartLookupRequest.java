/*
 * Fetches the current cart without changing it. get() sends a "CartLookup" call carrying a
 * CardLookup built from seven fixed flags. processCartList first passes every answer to the
 * inherited checkSession. On NO_ERROR it then hands the parsed CartList to the listener; otherwise
 * it posts a RequestErrorEvent and forwards the error text. Unlike the modifying requests, this
 * one never resets the shared foodbox list, and a transport failure goes straight to the listener
 * without checkError.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.CartList;
import ru.torletor.lentochka.api.body.request.CardLookup;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class CartLookupRequest extends BaseRequest {

    private CartLookupListener listener;

    public CartLookupRequest(CartLookupListener listener) {
        this.listener = listener;
    }

    public void get() {
        setMethodName("CartLookup");

        RestAPI api = RestAPIBuilder.buildRetrofitService();

        // The seven booleans are fixed, so every lookup asks the server for the same view of the
        // cart.
        request = new Request(headRequest, new CardLookup(false, true, true, false, false, true, true));

        NetworkRequest.performAsyncRequest(api.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), (objectAnswer) -> {
            processCartList(objectAnswer);
        },(error) -> {
            if (listener != null)
                listener.onCartLookupError(error.getLocalizedMessage());
        });
    }

    private void processCartList(UtkonosAnswer resultAnswer) {
        // Runs for error and success answers alike, before the result code is examined.
        checkSession(resultAnswer);

        if (resultAnswer.getRequestResult() == ClientError.NO_ERROR) {
            CartList cartList = (CartList) resultAnswer.getBody(CartList.class);

            if (listener != null) {
                listener.onCartLookupLoaded(cartList);
            }
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(resultAnswer));

            if (listener != null) {
                listener.onCartLookupError(resultAnswer.error);
            }
        }
    }

    public interface CartLookupListener {
        void onCartLookupLoaded(CartList cartList);

        void onCartLookupError(String error);
    }
}
