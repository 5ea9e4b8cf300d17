/*
 * Removes an item from the server-side liked list through the likedItemDelete method and reports
 * the result to an optional listener. delete builds a JSON body with the item id and a nested
 * Return object, places it in the shared request field beside the inherited headRequest, and sends
 * the Gson-serialized request asynchronously. A decoded answer is routed to process. A transport
 * failure runs checkError and then tells the listener. Server-side errors are additionally posted
 * as a RequestErrorEvent on the default EventBus.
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

public class PersonalDiscountGoodsDeleteRequest extends BaseRequest {

    private PersonalDiscountGoodsDeleteListener listener;

    public PersonalDiscountGoodsDeleteRequest(PersonalDiscountGoodsDeleteListener listener) {
        this.listener = listener;
    }

    public void delete(String discountItemId) {
        setMethodName("likedItemDelete");

        JsonObject body = new JsonObject();
        // The id goes under "DeleteId", the same key likedItemAdd uses for its optional removal.
        body.addProperty("DeleteId", discountItemId);
        JsonObject options = new JsonObject();
        options.addProperty("Cart", "true");
        // Serializes as "Return": {"Cart": "true"}; the value is a JSON string, not a boolean,
        // because addProperty was given a String.
        body.add("Return", options); //  параметр только для likedItemDelete

        RestAPI utkonosAPI = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, body);

        // methodName was set at the top of delete and is read here, so setMethodName must stay
        // before this call.
        NetworkRequest.performAsyncRequest(utkonosAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                this::process, (throwable) -> {
                    checkError(throwable);
                    if (listener != null) {
                        listener.onPersonalDiscountGoodsDeleteError(throwable.getLocalizedMessage());
                    }
                });

    }

    private void process(UtkonosAnswer answer) {
        // Only NO_ERROR reaches the completion callback; any other code is reported through
        // answer.error.
        if (answer.getRequestResult() == ClientError.NO_ERROR) {

            if (listener != null) {
                listener.onPersonalDiscountGoodsDeleteComplete();
            }
        } else {
            // The event is posted even when no listener is attached.
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) {
                listener.onPersonalDiscountGoodsDeleteError(answer.error);
            }
        }
    }

    public interface PersonalDiscountGoodsDeleteListener {
        void onPersonalDiscountGoodsDeleteComplete();

        void onPersonalDiscountGoodsDeleteError(String error);
    }
}
