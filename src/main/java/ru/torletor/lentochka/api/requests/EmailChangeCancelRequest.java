/*
 * Asks the server to cancel a pending e-mail change through the "EmailChangeCancel" API method,
 * sending an empty body with the inherited head data. The reply is judged only by its result code:
 * NO_ERROR triggers onEmailChangeCancel and anything else triggers onEmailChangeCancelError with
 * the server's text. There is no EventBus post, checkError or checkSession call. With a null
 * listener, the outcome is dropped.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;

/**
 * Request for cancelling an e-mail change.
 */
public class EmailChangeCancelRequest extends BaseRequest {

    /**
     * This nested interface shares its simple name with EventsSaveRequest.EventsSaveListener, but
     * it is a separate type with different callbacks.
     */
    private EventsSaveListener listener;

    public EmailChangeCancelRequest(EventsSaveListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        RestAPI restApi = RestAPIBuilder.buildRetrofitService();
        setMethodName("EmailChangeCancel");
        request = new Request(headRequest, new JsonObject());
        NetworkRequest.performAsyncRequest(restApi.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                answer -> {
                    // The null check wraps both branches, so without a listener the answer is
                    // ignored entirely.
                    if (listener != null) {
                        if (answer.getRequestResult() == ClientError.NO_ERROR) listener.onEmailChangeCancel();
                        else listener.onEmailChangeCancelError(answer.error);
                    }
                },
                error -> {
                    // Transport failures also go only to the listener, as a localized message.
                    if (listener != null) {
                        listener.onEmailChangeCancelError(error.getLocalizedMessage());
                    }
                });
    }

    public interface EventsSaveListener {
        void onEmailChangeCancel();
        void onEmailChangeCancelError(String errorMsg);
    }
}
