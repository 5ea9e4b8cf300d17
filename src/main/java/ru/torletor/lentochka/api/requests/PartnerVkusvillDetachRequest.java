/*
 * Detaches the account's card by calling the server's PartnerVkusvillDetach method, then reports
 * success or an error message to an optional listener. detach builds a header-only request in the
 * inherited request field, serializes it with Gson and sends it asynchronously through
 * NetworkRequest. process handles decoded answers, and the lambda handles transport failures.
 * Server-side errors are also broadcast as a RequestErrorEvent on the default EventBus.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class PartnerVkusvillDetachRequest extends BaseRequest {

    private PartnerVkusvillDetachListener listener;

    public PartnerVkusvillDetachRequest(PartnerVkusvillDetachListener listener) {
        this.listener = listener;
    }

    public void detach() {
        setMethodName("PartnerVkusvillDetach");

        RestAPI utkonosAPI = RestAPIBuilder.buildRetrofitService();
        // The detach call takes no arguments, so the body is null and only the inherited
        // headRequest is serialized; the client does not name which card to detach.
        request = new Request(headRequest, null);

        NetworkRequest.performAsyncRequest(utkonosAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                this::process, (throwable) -> {
                    // checkError runs before the listener is told, and the listener receives
                    // getMessage(), which may be null.
                    checkError(throwable);
                    if (listener != null) {
                        listener.onVkusvillDetachError(throwable.getMessage());
                    }
                });

    }

    private void process(UtkonosAnswer answer) {
        // Any result other than NO_ERROR is treated as a failure, with answer.error forwarded as
        // the message.
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            if (listener != null) {
                listener.onVkusvillCardDetached();
            }
        } else {
            // Posted before the listener callback, so EventBus subscribers are notified even when
            // the listener is null.
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) {
                listener.onVkusvillDetachError(answer.error);
            }
        }
    }

    public interface PartnerVkusvillDetachListener {
        void onVkusvillCardDetached();

        void onVkusvillDetachError(String error);

    }
}
