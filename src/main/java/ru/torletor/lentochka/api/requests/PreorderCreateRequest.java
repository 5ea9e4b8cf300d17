/*
 * Creates a preorder for one goods item by calling the server's PreorderCreate method with the
 * item id and its in-cart count. create rejects non-positive counts locally. Otherwise it builds
 * the JSON body, stores it with the inherited headRequest in the request field and sends the
 * Gson-serialized request asynchronously. Answers are handled by an inline lambda instead of a
 * separate process method. Success and error go to an optional listener, and server errors are
 * also posted to the default EventBus.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

import timber.log.Timber;

public class PreorderCreateRequest extends BaseRequest {

    private Context context;
    private PreorderCreateListener listener;

    public PreorderCreateRequest(PreorderCreateListener listener, Context context) {
        this.context = context;
        this.listener = listener;
    }


    public void create(GoodsItem item) {
        // The method name is set before validation, so it stays set even when the guard below
        // returns early.
        setMethodName("PreorderCreate");

        // For example, a count of 0 or -1 only writes a Timber error log and returns; nothing is
        // sent and the listener receives no callback.
        if (item.getInCartCount() <= 0) {
            Timber.e("Error: preorder good count cannot be zero or less");
            return;
        }

        JsonObject body = new JsonObject();
        body.addProperty("ItemId", item.getId());
        // The count is sent as a JSON number taken from the in-cart count; an item with 3 in the
        // cart produces "Count": 3.
        body.addProperty("Count", item.getInCartCount());

        RestAPI utkonosAPI = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, body);

        NetworkRequest.performAsyncRequest(utkonosAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                result -> {
                    // Only NO_ERROR counts as success; the completion callback has no payload.
                    if (result.getRequestResult() == ClientError.NO_ERROR) {
                        if (listener != null) {
                            listener.onPreorderCreateComplete();
                        }
                    } else {
                        // Posted before the listener call, so EventBus subscribers see server
                        // errors even without a listener.
                        EventBus.getDefault().post(new RequestErrorEvent(result));
                        if (listener != null) {
                            listener.onPreorderCreateError(result.error);
                        }
                    }
                }, (throwable) -> {
                    // Transport failures go through checkError before the listener gets the
                    // localized message.
                    checkError(throwable);
                    if (listener != null) {
                        listener.onPreorderCreateError(throwable.getLocalizedMessage());
                    }
                });

    }

    public interface PreorderCreateListener {
        void onPreorderCreateComplete();

        void onPreorderCreateError(String error);
    }
}
