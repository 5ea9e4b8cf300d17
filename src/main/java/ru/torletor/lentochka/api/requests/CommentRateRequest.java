/*
 * Sets the current rating on one comment through the "CommentRate" API method. up, down and reset
 * differ only in the Rating value they write, and all of them hand the body to send. send wraps
 * the body with the inherited head data and fires the asynchronous call. A server-side failure is
 * posted as a RequestErrorEvent on the default EventBus and then passed to the listener, while a
 * transport failure reaches only the listener.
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

public class CommentRateRequest extends BaseRequest {

    private CommentRateListener listener;

    public CommentRateRequest(CommentRateListener listener, Context context) {
        this.listener = listener;
    }

    /**
     * Rating goes out as the JSON string "-1" while Id goes out as a JSON number; up and reset
     * keep the same shape with "1" and "0".
     */
    public void down(int commentId) {
        JsonObject bodyObject = new JsonObject();
        bodyObject.addProperty("Id", commentId);
        bodyObject.addProperty("Rating", "-1");
        send(bodyObject);
    }

    public void up(int commentId) {
        JsonObject bodyObject = new JsonObject();
        bodyObject.addProperty("Id", commentId);
        bodyObject.addProperty("Rating", "1");
        send(bodyObject);
    }

    public void reset(int commentId) {
        JsonObject bodyObject = new JsonObject();
        bodyObject.addProperty("Id", commentId);
        bodyObject.addProperty("Rating", "0");
        send(bodyObject);
    }

    /**
     * Shared by all three rating methods so that the method name, envelope and callbacks stay
     * identical; each call overwrites the inherited request field.
     */
    private void send(JsonObject bodyObject) {
        setMethodName("CommentRate");

        RestAPI restApi = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, bodyObject);

        NetworkRequest.performAsyncRequest(restApi.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                answer -> process(answer),
                error -> {
                    // Transport errors here skip checkError and go straight to the listener as a
                    // localized message.
                    if (listener != null) {
                        listener.onCommentRateError(error.getLocalizedMessage());
                    }
                });
    }

    private void process(UtkonosAnswer answer) {
        // A successful reply carries no body that is read, so the listener is only told that the
        // call completed.
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            if (listener != null) {
                listener.onCommentRateComplete();
            }
        } else {
            // The whole answer is broadcast on the default EventBus before the listener receives
            // the answer's error text.
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) {
                listener.onCommentRateError(answer.error);
            }
        }
    }

    public interface CommentRateListener {
        void onCommentRateComplete();
        void onCommentRateError(String errorMsg);
    }
}
