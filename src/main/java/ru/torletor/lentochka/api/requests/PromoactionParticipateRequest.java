/*
 * Enrolls the user in a promo action by calling the server's PromoactionParticipate method with
 * the action id. save builds its own HeadRequest from the stored context rather than using the
 * inherited headRequest, wraps it with {"Id": promoactionId} in the shared request field, and
 * sends the request asynchronously. process first passes every decoded answer to the inherited
 * checkSession and then reports success or answer.error to an optional listener. No
 * RequestErrorEvent is posted on this path, and transport failures go straight to the listener.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.network.HeadRequest;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;

public class PromoactionParticipateRequest extends BaseRequest {
    private final static String TAG = "PromoactionParticipateRequest";

    private PromoactionParticipateListener listener;
    /**
     * Kept because save needs it to build a fresh HeadRequest.
     */
    private Context context;

    public PromoactionParticipateRequest(PromoactionParticipateListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }


    public void save(String promoactionId) {
        // setMethodName still has to run, because methodName picks the remote method in the call
        // below, even though the header gets the name separately.
        setMethodName("PromoactionParticipate");
        RestAPI utkonosAPI = RestAPIBuilder.buildRetrofitService();

        JsonObject body = new JsonObject();
        body.addProperty("Id", promoactionId);

        // The header is created here from the context and the method name, so the header passed
        // into the request is not the inherited headRequest.
        request = new Request(new HeadRequest(context, "PromoactionParticipate"), body);

        NetworkRequest.performAsyncRequest(utkonosAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                this::process, (throwable) -> {
                    // No checkError call on this path; the listener alone receives the localized
                    // message, which may be null.
                    if (listener != null) {
                        listener.onPromoactionParticipateError(throwable.getLocalizedMessage());
                    }
                });

    }

    private void process(UtkonosAnswer answer) {
        // Runs on every decoded answer, whether it succeeded or failed, before the result code is
        // examined.
        checkSession(answer);
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            if (listener != null) {
                listener.onPromoactionParticipateSuccess();
            }
        } else {
            // With a null listener a server error is not reported anywhere, since nothing is
            // posted to EventBus.
            if (listener != null) {
                listener.onPromoactionParticipateError(answer.error);
            }
        }


    }

    public interface PromoactionParticipateListener {
        void onPromoactionParticipateSuccess();

        void onPromoactionParticipateError(String error);

    }
}
