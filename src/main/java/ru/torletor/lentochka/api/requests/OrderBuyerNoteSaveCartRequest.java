/*
 * Saves a buyer note on the cart. sendNote posts the text under OrderBuyerNoteSaveCart, and
 * process routes the answer to an optional listener. On NO_ERROR the listener gets the whole
 * answer; otherwise process posts a RequestErrorEvent and passes the server error text.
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

public class OrderBuyerNoteSaveCartRequest extends BaseRequest {

    public interface OrderBuyerNoteSaveCartListener {
        void onOrderBuyerNoteSaved(UtkonosAnswer response);

        void onSendNoteError(String error);
    }

    private OrderBuyerNoteSaveCartListener listener;

    public OrderBuyerNoteSaveCartRequest(OrderBuyerNoteSaveCartListener listener) {
        this.listener = listener;
    }

    /**
     * The text is sent as given, with no validation or trimming.
     */
    public void sendNote(String text) {

        setMethodName("OrderBuyerNoteSaveCart");

        RestAPI restAPI = RestAPIBuilder.buildRetrofitService();

        JsonObject jo = new JsonObject();
        jo.addProperty("Text", text);

        this.request = new Request(headRequest, jo);

        NetworkRequest.performAsyncRequest(restAPI.get(
                AppUtils.getMobileSegment(),
                this.methodName, new Gson().toJson(request)),
                this::process,
                error -> {
                    // Transport failures skip process, RequestErrorEvent and checkError, and reach
                    // only the listener with the exception's localized message.
                    if (listener != null) {
                        listener.onSendNoteError(error.getLocalizedMessage());
                    }
                });
    }

    /**
     * Routes one answer. On success the full UtkonosAnswer goes to the listener, so callers read
     * its body themselves.
     */
    void process(UtkonosAnswer response) {
        if (response.getRequestResult() == ClientError.NO_ERROR) {
            if (listener != null) {
                listener.onOrderBuyerNoteSaved(response);
            }
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(response));
            if (listener != null) {
                listener.onSendNoteError(response.error);
            }
        }
    }
}
