/*
 * Deletes a preorder by id through the server's PreorderDelete method and hands the returned
 * comment list to an optional listener. delete wraps {"PreorderId": id} with the inherited
 * headRequest in the shared request field and sends it asynchronously through NetworkRequest.
 * process parses a successful answer's body as a CommentList. On a server-side error it posts a
 * RequestErrorEvent to the default EventBus and passes answer.error to the listener. Transport
 * failures run checkError and then give the listener the localized message.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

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

public class PreorderDeleteRequest extends BaseRequest {

    private PreorderDeleteListener listener;
    /**
     * Stored from the constructor but not read by any method here.
     */
    private Context mContext;

    public PreorderDeleteRequest(PreorderDeleteListener listener, Context context) {
        this.listener = listener;
        mContext = context;
    }


    public void delete(String preorderId) {
        setMethodName("PreorderDelete");

        JsonObject body = new JsonObject();
        body.addProperty("PreorderId", preorderId);

        RestAPI utkonosAPI = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, body);

        // methodName is read here, so setMethodName must stay at the top of delete.
        NetworkRequest.performAsyncRequest(utkonosAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                this::process, (throwable) -> {
                    checkError(throwable);
                    if (listener != null) {
                        listener.onPreorderDeleteError(throwable.getLocalizedMessage());
                    }
                });

    }

    private void process(UtkonosAnswer answer) {

        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            // getBody takes the target class and returns a value that needs casting to that class;
            // parsing happens before the null check, so it runs even when no listener is attached.
            CommentList comments = (CommentList) answer.getBody(CommentList.class);
            if (listener != null) {
                listener.onPreorderDeleteComplete(comments);
            }
        } else {
            // Posted before the listener callback so error handling does not depend on a listener.
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) {
                listener.onPreorderDeleteError(answer.error);
            }
        }

    }

    public interface PreorderDeleteListener {
        void onPreorderDeleteComplete(CommentList commentList);

        void onPreorderDeleteError(String error);
    }
}
