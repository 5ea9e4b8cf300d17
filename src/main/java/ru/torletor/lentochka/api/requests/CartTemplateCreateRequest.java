/*
 * Creates a saved cart template from either the current cart or a past order, through two
 * asynchronous API calls. Each create method sets its API method name, puts the name (and the
 * order id) into a JSON body, wraps it with the head and sends it. Both then use process to turn a
 * server answer into listener calls. Server errors are posted to the EventBus and passed to the
 * listener; transport failures pass through checkError before the listener hears of them.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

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

public class CartTemplateCreateRequest extends BaseRequest {
    private CartTemplateCreateListener listener;
    private Context mContext;


    public CartTemplateCreateRequest(CartTemplateCreateListener listener, Context context) {
        this.listener = listener;
        mContext = context;
    }

    public void createFromCurrent(String templateName){
        setMethodName("CartTemplateCreateFromCurrent");
        JsonObject body = new JsonObject();
        body.addProperty("Name", templateName);
        RestAPI retrofitAPI = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, body);

        // Both create methods send a received answer to the same process method, so success and
        // server errors are handled the same way.
        NetworkRequest.performAsyncRequest(retrofitAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), this::process, throwable -> {
            checkError(throwable);

            // Every callback checks the listener for null, so the request can be sent without
            // anyone listening.
            if (listener != null) {
                listener.onCartTemplateCreateError(throwable.getLocalizedMessage());
            }
        });
    }

    public void createFromOrder(String templateName, String orderNo){
        setMethodName("CartTemplateCreateFromOrder");
        JsonObject body = new JsonObject();
        body.addProperty("Name", templateName);
        // The order number is sent under the OrderId key, next to the name.
        body.addProperty("OrderId", orderNo);
        RestAPI retrofitAPI = RestAPIBuilder.buildRetrofitService();
        Request request = new Request(headRequest, body);

        NetworkRequest.performAsyncRequest(retrofitAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), this::process, throwable -> {
            checkError(throwable);

            if (listener != null) {
                listener.onCartTemplateCreateError(throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Only NO_ERROR counts as success here. Any other result, a pending one included, is treated
     * as an error.
     */
    private void process(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            if (listener != null) {
                listener.onCartTemplateCreated();
            }
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) {
                listener.onCartTemplateCreateError(answer.error);
            }
        }
    }

    public interface CartTemplateCreateListener {
        void onCartTemplateCreated();
        void onCartTemplateCreateError(String errorMessage);
    }
}
