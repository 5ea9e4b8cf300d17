/*
 * Cancels an order by sending its Id under OrderCancel. The answer is handled inline: NO_ERROR
 * calls onOrderCanceled, and any other result posts a RequestErrorEvent and passes the server
 * error text. A transport failure goes through checkError before the listener gets the exception's
 * localized message.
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

public class OrderCancelRequest extends BaseRequest {

    /**
     * The listener field may be null and is checked before each call, so neither callback is
     * guaranteed to run.
     */
    public interface OrderCancelListener {
        void onOrderCanceled();
        void onOrderCancelError(String error);
    }

    private OrderCancelListener listener;

    public OrderCancelRequest(OrderCancelListener listener) {
        this.listener = listener;
    }

    /**
     * order must be non-null; only its Id is sent. The request goes through
     * performAsyncSingleRequest, as in add and payment change, not performAsyncRequest.
     */
    public void cancel(Order order) {

        setMethodName("OrderCancel");

        final RestAPI restAPI = RestAPIBuilder.buildRetrofitService();

        final JsonObject jo = new JsonObject();
        jo.addProperty("Id", order.Id);

        this.request = new Request(headRequest, jo);

        NetworkRequest.performAsyncSingleRequest(restAPI.get(
                AppUtils.getMobileSegment(),
                this.methodName, new Gson().toJson(request)),
                response -> {
                    if (response.getRequestResult() == ClientError.NO_ERROR) {
                        if (listener != null) {
                            listener.onOrderCanceled();
                        }
                    } else {
                        EventBus.getDefault().post(new RequestErrorEvent(response));
                        if (listener != null) {
                            listener.onOrderCancelError(response.error);
                        }
                    }
                },
                error -> {
                    // checkError runs before the listener, so it sees the raw transport error
                    // first.
                    checkError(error);

                    if (listener != null) {
                        listener.onOrderCancelError(error.getLocalizedMessage());
                    }
                });
    }
}
