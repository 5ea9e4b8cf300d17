/*
 * Saves a buyer note on an existing order. sendNote sends the order's Id and the text under
 * OrderBuyerNoteSaveOrder. process then turns the answer into a no-argument success callback or,
 * after posting a RequestErrorEvent, an error callback with the server's text.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.Order;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class OrderBuyerNoteSaveOrderRequest extends BaseRequest {

    public interface OrderBuyerNoteSaveOrderListener {
        void onOrderBuyerNoteSaved();

        void onOrderBuyerNoteSaveOrderError(String error);
    }

    private OrderBuyerNoteSaveOrderListener listener;

    public OrderBuyerNoteSaveOrderRequest(OrderBuyerNoteSaveOrderListener listener) {
        this.listener = listener;
    }

    /**
     * order must be non-null, since its Id is read directly; only the Id is sent, not the rest of
     * the order.
     */
    public void sendNote(Order order, String text) {

        setMethodName("OrderBuyerNoteSaveOrder");

        RestAPI restAPI = RestAPIBuilder.buildRetrofitService();

        JsonObject jo = new JsonObject();
        jo.addProperty("OrderId", order.Id);
        jo.addProperty("Text", text);

        this.request = new Request(headRequest, jo);

        NetworkRequest.performAsyncRequest(restAPI.get(
                AppUtils.getMobileSegment(),
                this.methodName, new Gson().toJson(request)),
                this::process,
                error -> {
                    // A transport error bypasses RequestErrorEvent and checkError and goes only to
                    // the listener.
                    if (listener != null) {
                        listener.onOrderBuyerNoteSaveOrderError(error.getLocalizedMessage());
                    }
                });
    }

    /**
     * Unlike the cart variant, success passes nothing on, so the listener learns only that the
     * save was accepted.
     */
    void process(UtkonosAnswer response) {
        if (response.getRequestResult() == ClientError.NO_ERROR) {
            if (listener != null) {
                listener.onOrderBuyerNoteSaved();
            }
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(response));
            if (listener != null) {
                listener.onOrderBuyerNoteSaveOrderError(response.error);
            }
        }
    }
}
