/*
 * Deletes a saved cart template by id through one asynchronous API call and reports the outcome to
 * an optional listener. delete sends the id under Id with the shared head. A NO_ERROR answer
 * triggers onCartTemplateDeleted. Any other result is posted to the EventBus and passed to the
 * error callback. A transport failure passes through checkError before the error callback gets its
 * localized message.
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
import ru.torletor.lentochka.events.RequestErrorEvent;

public class CartTemplateDeleteRequest extends BaseRequest {
    private CartTemplateDeleteListener listener;
    private Context mContext;


    public CartTemplateDeleteRequest(CartTemplateDeleteListener listener, Context context) {
        this.listener = listener;
        mContext = context;
    }

    public void delete(String templateId) {
        setMethodName("CartTemplateDelete");
        JsonObject body = new JsonObject();
        body.addProperty("Id", templateId);
        RestAPI retrofitAPI = RestAPIBuilder.buildRetrofitService();

        request = new Request(headRequest, body);

        NetworkRequest.performAsyncRequest(retrofitAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), answer -> {
            // Any result other than NO_ERROR, a pending one included, lands in the error branch.
            if (answer.getRequestResult() == ClientError.NO_ERROR) {
                if (listener != null) {
                    listener.onCartTemplateDeleted();
                }
            } else {
                EventBus.getDefault().post(new RequestErrorEvent(answer));
                if (listener != null) {
                    listener.onCartTemplateDeleteError(answer.error);
                }
            }
        }, throwable -> {
            checkError(throwable);

            if (listener != null) {
                // The error callback receives the exception's localized message, which can be
                // null.
                listener.onCartTemplateDeleteError(throwable.getLocalizedMessage());
            }
        });
    }

    public interface CartTemplateDeleteListener {
        void onCartTemplateDeleted();
        void onCartTemplateDeleteError(String errorMessage);
    }
}
