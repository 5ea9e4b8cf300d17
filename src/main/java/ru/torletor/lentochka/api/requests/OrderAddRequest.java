/*
 * Places an order in two round trips and reports the resulting order list to an optional listener.
 * add sends OrderAdd with the payment type, fixed app-scheme success and cancel URLs and an
 * optional binding id. Only a PENDING answer continues, and its PendingRequestKey goes to
 * getReference. getReference sends ResponseLookup with that key, and on a "success" Status it
 * unwraps the nested answer for getOrderList, which parses the OrderList on NO_ERROR. Each failing
 * branch ends in onOrderAddError, and server-side failures also post a RequestErrorEvent.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.OrderList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class OrderAddRequest extends BaseRequest {

    public interface OrderAddListener {

        void onOrderAdded(OrderList orderList);

        void onOrderAddError(String error);
    }

    private OrderAddListener listener;

    public OrderAddRequest(OrderAddListener listener) {
        this.listener = listener;
    }

    /**
     * When paymentBindingId is null, the PaymentBindingId property is left out of the body
     * entirely.
     */
    public void add(String paymentTypeId, String paymentBindingId) {

        // The method name is set first because restAPI.get below reads this.methodName.
        // getReference later overwrites it with ResponseLookup on the same instance.
        setMethodName("OrderAdd");

        final RestAPI restAPI = RestAPIBuilder.buildRetrofitService();

        final JsonObject jo = new JsonObject();
        jo.addProperty("PaymentTypeId", paymentTypeId);
        jo.addProperty("PaymentSuccessUrl", "lentochka://paymentSuccess");
        jo.addProperty("PaymentCancelUrl", "lentochka://paymentCancel");
        if (paymentBindingId != null) {
            jo.addProperty("PaymentBindingId", paymentBindingId);
        }

        this.request = new Request(headRequest, jo);

        NetworkRequest.performAsyncSingleRequest(restAPI.get(
                AppUtils.getMobileSegment(),
                this.methodName, new Gson().toJson(request)),
                response -> {
                    // OrderAdd is expected to answer PENDING. Any other result, NO_ERROR included,
                    // takes the error branch.
                    if (response.getRequestResult() == ClientError.PENDING) {
                        Reference ref = response.getBody(Reference.class);
                        getReference(ref.PendingRequestKey);
                    } else {
                        EventBus.getDefault().post(new RequestErrorEvent(response));
                        if (listener != null) {
                            listener.onOrderAddError(response.error);
                        }
                    }
                },
                error -> {
                    // checkError sees the transport error before the listener is told.
                    checkError(error);

                    if (listener != null) {
                        listener.onOrderAddError(error.getLocalizedMessage());
                    }
                });
    }

    /**
     * Second step: looks up the answer once, using the key from the OrderAdd reply. It builds a
     * local Request, so this.request keeps holding the OrderAdd body.
     */
    private void getReference(String pendingRequestKey) {
        setMethodName("ResponseLookup");

        final RestAPI restAPI = RestAPIBuilder.buildRetrofitService();

        final JsonObject jo = new JsonObject();
        jo.addProperty("PendingRequestKey", pendingRequestKey);

        final Request request = new Request(headRequest, jo);

        NetworkRequest.performAsyncRequest(restAPI.get(
                AppUtils.getMobileSegment(),
                this.methodName, new Gson().toJson(request)),
                response -> {
                    final JsonObject jsonObject = response.getBody(JsonObject.class);
                    // The real answer is nested under "Response". It is parsed into an answer and
                    // checked again in getOrderList. Any Status other than "success" posts a
                    // RequestErrorEvent and reaches the error callback with that status.
                    if (jsonObject.get("Status").getAsString().equals("success")) {
                        final UtkonosAnswer answer = new Gson().fromJson(jsonObject.get("Response"), UtkonosAnswer.class);
                        getOrderList(answer);
                    } else {
                        EventBus.getDefault().post(new RequestErrorEvent(response));
                        if (listener != null) {
                            listener.onOrderAddError(jsonObject.get("Status").getAsString());
                        }
                    }
                },
                error -> {
                    if (listener != null) {
                        listener.onOrderAddError(error.getLocalizedMessage());
                    }
                });
    }

    /**
     * Final step on the unwrapped inner answer. NO_ERROR yields the OrderList; anything else posts
     * a RequestErrorEvent and passes on the inner answer's error text.
     */
    private void getOrderList(UtkonosAnswer response) {
        if (response.getRequestResult() == ClientError.NO_ERROR) {
            OrderList orderList = response.getBody(OrderList.class);
            if (listener != null) {
                listener.onOrderAdded(orderList);
            }
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(response));
            if (listener != null) {
                listener.onOrderAddError(response.error);
            }
        }
    }

    /**
     * Gson target for the PENDING body. Gson maps JSON keys by field name, so the field must stay
     * spelled PendingRequestKey.
     */
    private class Reference implements Serializable {
        String PendingRequestKey;
    }
}
