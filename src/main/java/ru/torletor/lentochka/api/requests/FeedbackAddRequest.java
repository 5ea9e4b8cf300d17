/*
 * Sends a one-off order rating to the FeedbackAdd endpoint and reports success or failure through
 * FeedbackAddListener. rate() builds and sends the request, and process() handles the server's
 * answer.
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

public class FeedbackAddRequest extends BaseRequest {
    public interface FeedbackAddListener{
        void onFeedbackAdded();
        void onFeedbackAddError(String error);
    }

    private FeedbackAddListener listener;

    public FeedbackAddRequest(FeedbackAddListener listener, Context context) {
        this.listener = listener;
    }

    /**
     * The rating is sent under a fixed FeedbackSubjectId of "1", with order id and rating as
     * strings. Transport failures go through checkError before the listener hears of them.
     */
    public void rate(String orderId, String rating) {
        setMethodName("FeedbackAdd");

        JsonObject jsonElement = new JsonObject();
        jsonElement.addProperty("FeedbackSubjectId", "1");
        jsonElement.addProperty("OrderId", orderId);
        jsonElement.addProperty("Rating", rating);

        RestAPI restApiService = RestAPIBuilder.buildRetrofitService();

        this.request = new Request(headRequest, jsonElement);

        NetworkRequest.performAsyncRequest(
                restApiService.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                (response) -> process(response), (error) -> {
                    checkError(error);
                    if (listener != null) listener.onFeedbackAddError(error.getLocalizedMessage());
                });
    }

    /**
     * A server-level failure posts an app-wide RequestErrorEvent first and then passes the
     * answer's error text to the listener; success only signals onFeedbackAdded.
     */
    private void process(UtkonosAnswer answer) {

        if (answer.getRequestResult() == ClientError.NO_ERROR) {

            if (listener != null) {
                listener.onFeedbackAdded();
            }
        } else {
            EventBus.getDefault()
                    .post(
                            new RequestErrorEvent(answer));
            if (listener != null) {
                listener.onFeedbackAddError(answer.error);
            }
        }
    }
}
