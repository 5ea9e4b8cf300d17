/*
 * Adds an item to the server-side liked list through the likedItemAdd method. The request can also
 * name an item to remove in the same call. Both add overloads end up in the two-argument form,
 * which builds the JSON body, wraps it with the inherited headRequest and sends it asynchronously.
 * process turns a decoded answer into a completion or error callback on the optional listener and
 * posts server errors to the default EventBus. Transport failures pass through checkError before
 * the listener sees the localized message.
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

public class PersonalDiscountGoodsAddRequest extends BaseRequest {

    private PersonalDiscountGoodsAddListener listener;

    public PersonalDiscountGoodsAddRequest(PersonalDiscountGoodsAddListener listener) {
        this.listener = listener;
    }

    public void add(String discountItemId) {
        // Delegates with an empty DeleteId, so the server receives "DeleteId": "" rather than a
        // missing key.
        add(discountItemId, "");
    }

    /**
     * Sends {"Id": discountId, "DeleteId": deleteId}; for example add("42", "17") asks the server
     * to add item 42 and delete item 17.
     */
    public void add(String discountId, String deleteId) {
        setMethodName("likedItemAdd");


        JsonObject body = new JsonObject();
        body.addProperty("Id", discountId);
        body.addProperty("DeleteId", deleteId);
        JsonObject options = new JsonObject();
        options.addProperty("Cart", "true");

        RestAPI utkonosAPI = RestAPIBuilder.buildRetrofitService();
        // The body object goes into the shared request field, which Gson serializes on the next
        // line together with the header.
        request = new Request(headRequest, body);

        NetworkRequest.performAsyncRequest(utkonosAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                this::process, (throwable) -> {
                    checkError(throwable);
                    if (listener != null) {
                        // Uses getLocalizedMessage, which for ordinary exceptions equals
                        // getMessage and can be null.
                        listener.onPersonalDiscountGoodsAddError(throwable.getLocalizedMessage());
                    }
                });

    }

    private void process(UtkonosAnswer answer) {
        // Success carries no payload; the listener only learns that the call completed.
        if (answer.getRequestResult() == ClientError.NO_ERROR) {

            if (listener != null) {
                listener.onPersonalDiscountGoodsAddComplete();
            }
        } else {
            // Posted before the listener call, so error handling reaches EventBus subscribers even
            // without a listener.
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) {
                listener.onPersonalDiscountGoodsAddError(answer.error);
            }
        }
    }

    public interface PersonalDiscountGoodsAddListener {
        void onPersonalDiscountGoodsAddComplete();

        void onPersonalDiscountGoodsAddError(String error);
    }
}
