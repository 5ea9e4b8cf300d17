/*
 * Changes the user's password. modify puts the current, new and confirmation values into Current,
 * New and Confirm, wraps them with the shared header and calls the segment-and-method endpoint.
 * The answer goes to process together with the new password. A successful answer calls
 * onUserPasswordModified. A non-success answer forwards the server's error text to the listener
 * and posts no RequestErrorEvent. Transport failures go through checkError and then to the
 * listener.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;

public class UserPasswordModifyRequest extends BaseRequest {

    private UserPasswordModifyListener listener;
    /**
     * Stored from the constructor alongside the listener.
     */
    private Context mContext;

    public UserPasswordModifyRequest(UserPasswordModifyListener listener, Context context) {
        this.listener = listener;
        this.mContext = context;
    }

    public interface UserPasswordModifyListener {
        void onUserPasswordModified();
        void onUserPasswordModifyError(String error);
    }

    public void modify(String oldPassword, String newPassword, String confirm) {
        setMethodName("UserPasswordModify");

        JsonObject body = new JsonObject();
        body.addProperty("Current", oldPassword);
        body.addProperty("New", newPassword);
        // All three values are sent exactly as given; nothing here compares New with Confirm, so a
        // mismatch reaches the backend unchanged.
        body.addProperty("Confirm", confirm);

        RestAPI restAPI = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, body);

        Gson gson = new Gson();
        String json = gson.toJson(request);

        // The lambda captures newPassword so that process receives it along with the answer.
        NetworkRequest.performAsyncRequest(restAPI.get(AppUtils.getMobileSegment(), methodName, json),
                answer -> process(answer, newPassword),
                error -> {
                    checkError(error);

                    if (listener != null) {
                        listener.onUserPasswordModifyError(error.getLocalizedMessage());
                    }
                });
    }

    private void process(UtkonosAnswer answer, String newPassword) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {

            if (listener != null) {
                listener.onUserPasswordModified();
            }
        } else {
            // Only the listener hears about a server-side failure here; no error event is posted
            // for this request.
            if (listener != null) {
                listener.onUserPasswordModifyError(answer.error);
            }
        }
    }
}
