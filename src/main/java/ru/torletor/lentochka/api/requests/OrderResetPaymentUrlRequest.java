/*
 * Resets an order's payment by modifying the order and then reloading it. modify sends OrderModify
 * with the given Id and a fixed PaymentTypeId. On NO_ERROR it starts an OrderLookupRequest with
 * items and location detection, and the inner orderLookupListener forwards that lookup's list or
 * error to this class's listener. If the modify step fails, a RequestErrorEvent is posted or
 * checkError runs, and then the error callback fires.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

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

public class OrderResetPaymentUrlRequest extends BaseRequest {

    public interface OrderResetPaymentUrlListener {
        void onOrderResetPaymentUrlComplete(OrderList orderList);
        void onOrderResetPaymentUrlError(String error);
    }

    /**
     * Adapter that reads the listener field when a callback arrives. It therefore sees the
     * listener set in the constructor, even though this initializer runs before the constructor
     * body.
     */
    private OrderLookupRequest.OrderLookupListener orderLookupListener = new OrderLookupRequest.OrderLookupListener() {

        @Override
        public void onOrderLookupLoaded(OrderList orderList) {
            if (listener != null) {
                listener.onOrderResetPaymentUrlComplete(orderList);
            }
        }

        @Override
        public void onOrderLookupError(String error) {
            if (listener != null) {
                listener.onOrderResetPaymentUrlError(error);
            }
        }
    };

    private OrderResetPaymentUrlListener listener;

    public OrderResetPaymentUrlRequest(OrderResetPaymentUrlListener listener) {
        this.listener = listener;
    }

    public void modify(String orderId) {
        setMethodName("OrderModify");

        final RestAPI restAPI = RestAPIBuilder.buildRetrofitService();

        final JsonObject jo = new JsonObject();
        jo.addProperty("PaymentTypeId", "1");
        jo.addProperty("Id", orderId);

        this.request = new Request(headRequest, jo);

        NetworkRequest.performAsyncRequest(restAPI.get(
                AppUtils.getMobileSegment(),
                this.methodName, new Gson().toJson(request)),
                response -> {
                    // The follow-up lookup starts only when a listener exists, since its result
                    // would have nowhere to go.
                    if (response.getRequestResult() == ClientError.NO_ERROR) {
                        if (listener != null) {
                            // A fresh lookup request is built per call. If its OrderList comes
                            // back empty, OrderLookupRequest.process calls neither callback, so no
                            // completion is reported.
                            final OrderLookupRequest orderLookupRequest = new OrderLookupRequest(orderLookupListener);
                            orderLookupRequest.get(orderId, true, true);
                        }
                    } else {
                        EventBus.getDefault().post(new RequestErrorEvent(response));
                        if (listener != null) {
                            listener.onOrderResetPaymentUrlError(response.error);
                        }
                    }
                },
                error -> {
                    checkError(error);

                    if (listener != null) {
                        listener.onOrderResetPaymentUrlError(error.getLocalizedMessage());
                    }
                });
    }
}
