/*
 * Renames a saved cart template through the CartTemplateModify API call, sending its id and new
 * name with the shared head. The answer is handled three ways. NO_ERROR calls
 * onCartTemplateRenamed. Any other server result is posted to the EventBus and handed to
 * onCartTemplateRenameError. A transport failure passes through checkError before the same error
 * callback receives the exception's localized message.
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

public class CartTemplateRenameRequest extends BaseRequest {
    private CartTemplateRenameListener listener;
    private Context mContext;


    public CartTemplateRenameRequest(CartTemplateRenameListener listener, Context context) {
        this.listener = listener;
        mContext = context;
    }

    public void rename(String templateId, String templateName) {
        // The API method is CartTemplateModify, although this request sends only an id and a new
        // name.
        setMethodName("CartTemplateModify");
        JsonObject body = new JsonObject();
        body.addProperty("Id", templateId);
        body.addProperty("Name", templateName);
        RestAPI retrofitAPI = RestAPIBuilder.buildRetrofitService();

        request = new Request(headRequest, body);

        NetworkRequest.performAsyncRequest(retrofitAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), answer -> {
            if (answer.getRequestResult() == ClientError.NO_ERROR) {
                if (listener != null) {
                    listener.onCartTemplateRenamed();
                }
            } else {
                // The event is posted before the listener is called, so both global handlers and
                // the listener see the failure.
                EventBus.getDefault().post(new RequestErrorEvent(answer));
                if (listener != null) {
                    listener.onCartTemplateRenameError(answer.error);
                }
            }
        }, throwable -> {
            checkError(throwable);

            if (listener != null) {
                listener.onCartTemplateRenameError(throwable.getLocalizedMessage());
            }
        });
    }


    public interface CartTemplateRenameListener {
        void onCartTemplateRenamed();
        void onCartTemplateRenameError(String errorMessage);
    }
}
