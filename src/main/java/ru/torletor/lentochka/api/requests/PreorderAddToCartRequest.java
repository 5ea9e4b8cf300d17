/*
 * Moves an existing preorder into the cart by calling the server's PreorderAddToCart method with
 * the preorder id. add fills the inherited request field with the header and body and sends the
 * Gson-serialized request asynchronously. process reports the result to an optional listener, and
 * a lambda handles transport failures after checkError. Unlike the other error paths in this
 * package, a server-side error here reaches only the listener: no RequestErrorEvent is posted.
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

public class PreorderAddToCartRequest extends BaseRequest {

    private PreorderAddToCartListener listener;

    /**
     * The context argument is accepted but not stored or read.
     */
    public PreorderAddToCartRequest(PreorderAddToCartListener listener, Context context) {
        this.listener = listener;
    }


    public void add(String preorderId) {
        setMethodName("PreorderAddToCart");

        JsonObject body = new JsonObject();
        // The body is just {"PreorderId": preorderId}.
        body.addProperty("PreorderId", preorderId);

        RestAPI utkonosAPI = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, body);

        NetworkRequest.performAsyncRequest(utkonosAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                this::process, (throwable) -> {
                    // The inherited checkError handles the throwable first; the listener then gets
                    // its localized message, which may be null.
                    checkError(throwable);
                    if (listener != null) {
                        listener.onPreorderAddToCartError(throwable.getLocalizedMessage());
                    }
                });

    }

    private void process(UtkonosAnswer answer) {

        // NO_ERROR means success with no payload; any other code sends answer.error to the
        // listener.
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            if (listener != null) {
                listener.onPreorderAddToCartComplete();
            }
        } else {

            // This branch notifies only the listener, so with a null listener a server error goes
            // unreported.
            if (listener != null) {
                listener.onPreorderAddToCartError(answer.error);
            }
        }

    }

    public interface PreorderAddToCartListener {
        void onPreorderAddToCartComplete();

        void onPreorderAddToCartError(String error);
    }
}
