/*
 * Loads the comments for one goods item through the "CommentSearch" API method and delivers them
 * as a CommentList. get builds a body holding only GoodsItemId, wraps it with the inherited head
 * data and sends it asynchronously. process then splits the reply on ClientError.NO_ERROR.
 * Server-side failures are posted as a RequestErrorEvent on the default EventBus and then
 * forwarded to the listener. Transport failures pass through checkError before the listener hears
 * of them.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.CommentList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class CommentSearchRequest extends BaseRequest {

    private CommentSearchListener listener;

    /**
     * Unlike the add and rate requests, this constructor takes no Context.
     */
    public CommentSearchRequest(CommentSearchListener listener) {
        this.listener = listener;
    }

    public void get(String goodsItemId) {
        setMethodName("CommentSearch");

        JsonObject bodyObject = new JsonObject();
        bodyObject.addProperty("GoodsItemId", goodsItemId);

        RestAPI restApi = RestAPIBuilder.buildRetrofitService();
        // Stored in the inherited request field, so a second get on the same instance replaces the
        // earlier request.
        request = new Request(headRequest, bodyObject);

        NetworkRequest.performAsyncRequest(restApi.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                answer -> process(answer),
                error -> {
                    checkError(error);
                    if (listener != null) {
                        listener.onCommentSearchError(error.getLocalizedMessage());
                    }
                });
    }

    private void process(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            // Decoded into the same CommentList type that CommentAddRequest hands back after a
            // comment is added.
            CommentList commentList = (CommentList) answer.getBody(CommentList.class);
            if (listener != null) {
                listener.onCommentSearchComplete(commentList);
            }
        } else {
            // The full answer is broadcast before the listener gets only its error text.
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) {
                listener.onCommentSearchError(answer.error);
            }
        }
    }

    public interface CommentSearchListener {
        void onCommentSearchComplete(CommentList commentList);
        void onCommentSearchError(String errorMsg);
    }
}
