/*
 * Posts a new comment on a goods item to the "CommentAdd" API method and reports the reply to a
 * CommentAddListener. rate builds the JSON body and wraps it with the inherited head data in a
 * Request. It then starts the asynchronous call, whose answer goes to process while a transport
 * failure goes to the error lambda. The listener may be null, in which case only checkError sees
 * failures.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.CommentList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;

public class CommentAddRequest extends BaseRequest {

    private CommentAddListener listener;

    public CommentAddRequest(CommentAddListener listener, Context context) {
        this.listener = listener;
    }

    /**
     * Despite the method's name, this sends comment text rather than a score; both arguments go
     * into the body verbatim under the keys GoodsItemId and Text.
     */
    public void rate(String goodsItemId, String text) {
        setMethodName("CommentAdd");

        JsonObject bodyObject = new JsonObject();
        bodyObject.addProperty("GoodsItemId", goodsItemId);
        bodyObject.addProperty("Text", text);

        RestAPI restApi = RestAPIBuilder.buildRetrofitService();
        // Stored in the inherited request field, so each call on the same instance replaces the
        // previous request.
        request = new Request(headRequest, bodyObject);

        NetworkRequest.performAsyncRequest(restApi.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                answer -> process(answer),
                error -> {
                    // A transport failure goes to checkError first, then the listener receives its
                    // localized message.
                    checkError(error);
                    if (listener != null) {
                        listener.onCommentAddError(error.getLocalizedMessage());
                    }
                });
    }

    private void process(UtkonosAnswer answer) {
        // Only ClientError.NO_ERROR counts as success; a successful reply is decoded as a
        // CommentList.
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            CommentList commentList = (CommentList) answer.getBody(CommentList.class);
            if (listener != null) {
                listener.onCommentAdded(commentList);
            }
        } else {
            // The server's error text is wrapped in a new Exception so checkError handles it the
            // same way as a transport failure; the listener then gets the raw text.
            checkError(new Exception(answer.error));
            if (listener != null) {
                listener.onCommentAddError(answer.error);
            }
        }
    }

    public interface CommentAddListener {
        void onCommentAdded(CommentList commentList);
        void onCommentAddError(String errorMsg);
    }
}
