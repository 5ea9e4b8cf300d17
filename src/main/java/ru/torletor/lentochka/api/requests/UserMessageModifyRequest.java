/*
 * Marks one user message as read on the backend. setAsRead builds a body with the message Id and
 * Read, wraps it with the shared header, serializes it and sends it through the one-argument
 * endpoint. Both outcomes are handled inline. A non-success answer posts a RequestErrorEvent and
 * forwards the server's error text. A transport failure goes through checkError and then forwards
 * the exception's localized message. The listener, when set, is the only channel that reports the
 * result to the caller.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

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

public class UserMessageModifyRequest extends BaseRequest {

    /**
     * May be null; both branches below check it before calling back.
     */
    private UserMessageModifyListener listener;

    public UserMessageModifyRequest(UserMessageModifyListener listener, Context context) {
        this.listener = listener;
    }

    public interface UserMessageModifyListener {
        void onUserMessageModifyComplete();
        void onUserMessageModifyError(String error);
    }

    public void setAsRead(String id) {
        setMethodName("UserMessageModify");

        RestAPI restAPI = RestAPIBuilder.buildRetrofitService();

        JsonObject body = new JsonObject();
        body.addProperty("Id", id);
        // Read is sent as the string "1", not a number or boolean, so the JSON carries "Read":"1".
        body.addProperty("Read", "1");

        request = new Request(headRequest, body);

        Gson gson = new Gson();
        String json = gson.toJson(request);

        // Here the single-argument get is used, so only the JSON is passed, with no mobile segment
        // or method name, unlike the lookup and settings requests.
        NetworkRequest.performAsyncRequest(restAPI.get(json),
                answer -> {
                    if (answer.getRequestResult() == ClientError.NO_ERROR) {

                        if (listener != null) {
                            listener.onUserMessageModifyComplete();
                        }
                    } else {
                        EventBus.getDefault().post(new RequestErrorEvent(answer));

                        if (listener != null) {
                            listener.onUserMessageModifyError(answer.error);
                        }
                    }
                },
                error -> {
                    // The inherited handler runs first, then the listener gets the exception's
                    // localized message, which may be null for some exceptions.
                    checkError(error);

                    if (listener != null) {
                        listener.onUserMessageModifyError(error.getLocalizedMessage());
                    }
                });
    }
}
