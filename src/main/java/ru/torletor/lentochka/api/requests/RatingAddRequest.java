/*
 * Sends a product rating to the backend "RatingAdd" method. ratingAdd() puts the goods item id and
 * the integer rating in a JSON body, wraps it with the inherited request header and posts it
 * asynchronously. On NO_ERROR the whole answer is handed to onRatingAdded; an error result or a
 * thrown failure goes to onRatingAddError.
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

public class RatingAddRequest extends BaseRequest {
    private RatingAddListener listener;

    public interface RatingAddListener {
        void onRatingAdded(UtkonosAnswer answer);

        void onRatingAddError(String message);
    }

    private Context mContext;

    public RatingAddRequest(RatingAddListener listener, Context context) {
        this.listener = listener;
        this.mContext = context;
    }

    /**
     * Both values are sent as given; this method makes no range check on ratingValue.
     */
    public void ratingAdd(String goodsItemId, int ratingValue) {
        setMethodName("RatingAdd");
        RestAPI api = RestAPIBuilder.buildRetrofitService();
        JsonObject body = new JsonObject();
        body.addProperty("GoodsItemId", goodsItemId);
        body.addProperty("Rating", ratingValue);
        request = new Request(headRequest, body);
        NetworkRequest.performAsyncRequest(
                api.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                answer -> {
                    // No checkSession call and no RequestErrorEvent on this path; an error result
                    // reaches only the listener.
                    if (answer.getRequestResult() == ClientError.NO_ERROR) {
                        if (listener != null) {
                            listener.onRatingAdded(answer);
                        }
                    } else {
                        if (listener != null) {
                            listener.onRatingAddError(answer.error);
                        }
                    }
                }, throwable -> {
                    // checkError from BaseRequest sees the throwable before the listener is told.
                    this.checkError(throwable);
                    if (listener != null) {
                        listener.onRatingAddError(throwable.getLocalizedMessage());
                    }
                });
    }

}
