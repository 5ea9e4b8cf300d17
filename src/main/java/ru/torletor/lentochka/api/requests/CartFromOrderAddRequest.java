/*
 * Refills the cart from a past order. add() packs the order id, the superDelivery flag and three
 * fixed flags into a CardFromOrderAdd, wraps it with the inherited header into a Request, and
 * sends it as JSON to the "CartFromOrderAdd" method. process() branches on the answer's request
 * result. NO_ERROR parses a CartList, resets the shared foodbox list and reports completion. Any
 * other result posts a RequestErrorEvent on the default EventBus and passes the server's error
 * text to the listener. Transport failures never reach process(); they go through checkError and
 * the same error callback.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.CartList;
import ru.torletor.lentochka.api.body.FoodboxList;
import ru.torletor.lentochka.api.body.request.CardFromOrderAdd;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class CartFromOrderAddRequest extends BaseRequest {

    private CartFromOrderAddListener listener;

    public CartFromOrderAddRequest(CartFromOrderAddListener listener) {
        this.listener = listener;
    }

    public void add(String orderId, boolean superDelivery) {
        setMethodName("CartFromOrderAdd");

        // The three fixed booleans are the same for every order; only orderId and superDelivery
        // vary per call.
        CardFromOrderAdd cardLookup = new CardFromOrderAdd(orderId, true, false, true, superDelivery);

        RestAPI api = RestAPIBuilder.buildRetrofitService();

        // request is an inherited field, so each add() call on this instance overwrites the
        // previous payload.
        request = new Request(headRequest, cardLookup);

        NetworkRequest.performAsyncRequest(api.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), (objectAnswer) -> {
            process(objectAnswer);
        }, (error) -> {
            checkError(error);
            if (listener != null)
                listener.onCartFromOrderAddError(error.getLocalizedMessage());
        });
    }

    private void process(UtkonosAnswer resultAnswer) {
        // Body parsing and the foodbox reset happen only for NO_ERROR. Every other result code
        // takes the error branch.
        if (resultAnswer.getRequestResult() == ClientError.NO_ERROR) {
            CartList cartList = (CartList) resultAnswer.getBody(CartList.class);
            UtkonosApplication app = UtkonosApplication.getApp();
            app.MainFoodboxList = new FoodboxList();
            if (listener != null) {
                listener.onCartFromOrderAddComplete(cartList);
            }
        } else {
            // The event is posted before the listener is called. The listener then gets
            // resultAnswer.error, the same callback a transport failure uses.
            EventBus.getDefault().post(new RequestErrorEvent(resultAnswer));
            if (listener != null)
                listener.onCartFromOrderAddError(resultAnswer.error);
        }
    }

    public interface CartFromOrderAddListener {
        void onCartFromOrderAddComplete(CartList cartList);

        void onCartFromOrderAddError(String error);
    }
}
