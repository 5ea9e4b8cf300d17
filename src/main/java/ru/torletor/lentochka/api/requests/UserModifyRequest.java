/*
 * Sends a batch of user profile field changes to the backend. modify copies every key of the
 * Bundle into a flat JSON object, wraps it with the shared header and sends it through the
 * single-argument endpoint. process turns the answer into either onUserModified, or a posted
 * RequestErrorEvent followed by onUserModifyError. Transport failures pass through checkError and
 * then reach the listener with the exception's localized message.
 */
package ru.torletor.lentochka.api.requests;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class UserModifyRequest extends BaseRequest {

    public UserModifyRequest(UserModifyListener listener) {
        this.listener = listener;
    }

    /**
     * May be null; every callback path checks it.
     */
    private UserModifyListener listener;

    public interface UserModifyListener {
        void onUserModified();

        void onUserModifyError(String error);
    }

    public void modify(Bundle values) {
        setMethodName("UserModify");


        JsonObject body = new JsonObject();
        // Each value is read with getString, so an entry that is not a String comes out null and
        // addProperty writes JSON null. For example, {FirstName:"Ann", Age:30 as int} becomes
        // {"FirstName":"Ann","Age":null}. An empty Bundle sends {}.
        for (String key : values.keySet()) {
            body.addProperty(key, values.getString(key));
        }

        RestAPI restAPI = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, body);

        Gson gson = new Gson();
        String json = gson.toJson(request);

        NetworkRequest.performAsyncRequest(restAPI.get(json),
                this::process,
                error -> {
                    checkError(error);

                    if (listener != null) {
                        listener.onUserModifyError(error.getLocalizedMessage());
                    }
                });
    }

    /**
     * A non-success answer is both broadcast as an event and passed to the listener, so a screen
     * may see the error twice if it also subscribes.
     */
    private void process(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {

            if (listener != null) {
                listener.onUserModified();
            }
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(answer));

            if (listener != null) {
                listener.onUserModifyError(answer.error);
            }
        }
    }
}
