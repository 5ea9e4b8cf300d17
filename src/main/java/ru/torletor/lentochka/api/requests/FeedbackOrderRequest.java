/*
 * Submits order feedback in two chained calls: FeedbackRecommendRate with the overall rating, then
 * FeedbackSave with the detailed feedback. send() stores all inputs in fields because the second
 * call is built only after the first answer arrives. The second call runs only when the first
 * answer is NO_ERROR, so onFeedbackSendComplete means both succeeded. A failure at either step
 * reports through onFeedbackSendError and stops the chain.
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

public class FeedbackOrderRequest extends BaseRequest {
    public interface FeedbackOrderListener{
        void onFeedbackSendComplete();
        void onFeedbackSendError(String error);
    }

    /**
     * These are the inputs saved by send() and read later by sendRecommendRate and
     * sendDetailedFeedback; a second send() before the chain finishes overwrites them.
     */
    private FeedbackOrderListener listener;
    private String orderId;
    private int totalRating;
    private JsonObject feedback;
    private JsonObject orderItemProblem;
    private String contact;

    public FeedbackOrderRequest(FeedbackOrderListener listener, Context context) {
        this.listener = listener;
    }

    public void send(String orderId, int totalRating, JsonObject feedback, JsonObject orderItemProblem, String contact) {
        this.orderId = orderId;
        this.totalRating = totalRating;
        this.feedback = feedback;
        this.orderItemProblem = orderItemProblem;
        this.contact = contact;

        sendRecommendRate();
    }

    private void sendRecommendRate() {
        setMethodName("FeedbackRecommendRate");

        JsonObject jsonElement = new JsonObject();
        jsonElement.addProperty("OrderId", orderId);
        // The rating goes out as a JSON number here.
        jsonElement.addProperty("Rating", totalRating);

        RestAPI restApiService = RestAPIBuilder.buildRetrofitService();

        request = new Request(headRequest, jsonElement );

        NetworkRequest.performAsyncRequest(
                restApiService.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                (response) -> processRecommendRate(response), (error) -> {
                    checkError(error);
                    if (listener != null) listener.onFeedbackSendError(error.getLocalizedMessage());
                });
    }

    private void processRecommendRate(UtkonosAnswer answer) {

        // Only a successful rating step moves on to the detailed save; otherwise a
        // RequestErrorEvent is posted and the listener gets the error.
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            sendDetailedFeedback();
        } else {
            EventBus.getDefault()
                    .post(
                            new RequestErrorEvent(answer));
            if (listener != null) {
                listener.onFeedbackSendError(answer.error);
            }
        }
    }

    private void sendDetailedFeedback() {
        setMethodName("FeedbackSave");

        JsonObject jsonElement = new JsonObject();
        jsonElement.addProperty("OrderId", orderId);
        Gson gson = new Gson();
        // toJsonTree embeds the given JSON objects as nested objects rather than as strings.
        jsonElement.add("Feedback", gson.toJsonTree(feedback));
        jsonElement.add("OrderItemProblem", gson.toJsonTree(orderItemProblem));
        jsonElement.addProperty("PreferContact", contact);

        RestAPI restApiService = RestAPIBuilder.buildRetrofitService();

        // A local request is used here, so the base-class request field still holds the rating
        // request.
        Request request = new Request(headRequest, jsonElement);

        NetworkRequest.performAsyncRequest(
                restApiService.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                (response) -> processFeedbackSave(response), (error) -> {
                    checkError(error);
                    if (listener != null) listener.onFeedbackSendError(error.getLocalizedMessage());
                });
    }

    /**
     * Completion is reported only here, after the save succeeds.
     */
    private void processFeedbackSave(UtkonosAnswer answer) {

        if (answer.getRequestResult() == ClientError.NO_ERROR) {

            if (listener != null) {
                listener.onFeedbackSendComplete();
            }
        } else {
            EventBus.getDefault()
                    .post(
                            new RequestErrorEvent(answer));
            if (listener != null) {
                listener.onFeedbackSendError(answer.error);
            }
        }
    }
}
