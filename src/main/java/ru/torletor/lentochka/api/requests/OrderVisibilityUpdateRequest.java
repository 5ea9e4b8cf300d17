/*
 * Hides or shows an order by sending its Id and a Hidden flag under OrderVisibilityUpdate. The
 * inline handler calls onOrderVisibilityUpdated on NO_ERROR. Any other result posts a
 * RequestErrorEvent and passes the server error text.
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

public class OrderVisibilityUpdateRequest extends BaseRequest {

    public interface OrderVisibilityUpdateListener {
        void onOrderVisibilityUpdated();
        void onOrderVisibilityUpdateError(String error);
    }

    private OrderVisibilityUpdateListener listener;

    public OrderVisibilityUpdateRequest(OrderVisibilityUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * order must be non-null; only its Id is sent.
     */
    public void update(Order order, boolean hidden) {

        setMethodName("OrderVisibilityUpdate");

        final RestAPI restAPI = RestAPIBuilder.buildRetrofitService();

        final JsonObject jo = new JsonObject();
        jo.addProperty("Id", order.Id);
        // Hidden goes out as a JSON boolean, unlike OrderSearch, which encodes its flag as "1" or
        // an empty string.
        jo.addProperty("Hidden", hidden);

        this.request = new Request(headRequest, jo);

        NetworkRequest.performAsyncSingleRequest(restAPI.get(
                AppUtils.getMobileSegment(),
                this.methodName, new Gson().toJson(request)),
                response -> {
                    if (response.getRequestResult() == ClientError.NO_ERROR) {
                        if (listener != null) {
                            listener.onOrderVisibilityUpdated();
                        }
                    } else {
                        EventBus.getDefault().post(new RequestErrorEvent(response));
                        if (listener != null) {
                            listener.onOrderVisibilityUpdateError(response.error);
                        }
                    }
                },
                error -> {
                    // Transport errors skip checkError and report getMessage rather than the
                    // localized message, so the text may differ from other requests' error
                    // callbacks.
                    if (listener != null) {
                        listener.onOrderVisibilityUpdateError(error.getMessage());
                    }
                });
    }
}
