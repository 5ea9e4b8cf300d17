/*
 * Loads a page of orders under OrderSearch. search encodes count, offset and whether order items
 * are wanted as strings in the body. process hands the parsed OrderList to the listener on
 * NO_ERROR, or posts a RequestErrorEvent and passes the server error text otherwise. Transport
 * errors go through checkError first.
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

public class OrderSearchRequest extends BaseRequest {

    public interface OrderSearchListener {
        void onOrderSearchComplete(OrderList orderList);
        void onOrderSearchError(String error);
    }

    private OrderSearchListener listener;

    public OrderSearchRequest(OrderSearchListener listener) {
        this.listener = listener;
    }

    public void search(int count, int offset, boolean orderItem) {

        setMethodName("OrderSearch");

        final JsonObject jo = new JsonObject();
        // A count of zero or less is sent as an empty string instead of a number. Example:
        // search(20, 40, true) sends Count "20", Offset "40" and OrderItem "1", while search(0, 0,
        // false) sends Count "", Offset "0" and OrderItem "".
        jo.addProperty("Count", count > 0 ? String.valueOf(count) : "");
        jo.addProperty("Offset", String.valueOf(offset));

        final JsonObject specifyRequest = new JsonObject();
        // The nested Return object asks for extra data; false is sent as an empty string, not "0".
        specifyRequest.addProperty("OrderItem", orderItem ? "1" : "");
        jo.add("Return", specifyRequest);

        final RestAPI restAPI = RestAPIBuilder.buildRetrofitService();

        this.request = new Request(headRequest, jo);

        NetworkRequest.performAsyncRequest(restAPI.get(
                AppUtils.getMobileSegment(),
                this.methodName, new Gson().toJson(request)),
                this::process,
                error -> {
                    checkError(error);

                    if (listener != null) {
                        listener.onOrderSearchError(error.getLocalizedMessage());
                    }
                });
    }

    /**
     * Same routing as the other requests: success parses the body, and failure both posts an event
     * and informs the listener.
     */
    private void process(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            final OrderList orderList = (OrderList) answer.getBody(OrderList.class);

            if (listener != null) {
                listener.onOrderSearchComplete(orderList);
            }
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) {
                listener.onOrderSearchError(answer.error);
            }
        }
    }
}
