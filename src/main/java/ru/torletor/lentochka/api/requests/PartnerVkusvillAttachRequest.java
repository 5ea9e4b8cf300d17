/*
 * Attaches a card to the account by calling the server's PartnerVkusvillAttach method with the
 * given identifier, then reports the outcome to an optional listener. attach sets the inherited
 * method name, wraps a JSON body and the inherited headRequest into the shared request field,
 * serializes it with Gson and hands it to NetworkRequest for an asynchronous call. A decoded
 * answer goes to process, while a transport failure goes to the lambda. A server-side error is
 * also posted as a RequestErrorEvent on the default EventBus, so subscribers other than the
 * listener see it.
 */
package ru.torletor.lentochka.api.requests;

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

public class PartnerVkusvillAttachRequest extends BaseRequest {

    /**
     * May be null; every callback checks it first, so with no listener the outcome is dropped,
     * apart from the EventBus post for server errors.
     */
    private PartnerVkusvillAttachListener listener;

    public PartnerVkusvillAttachRequest(PartnerVkusvillAttachListener listener) {
        this.listener = listener;
    }

    public void attach(String identifier) {
        setMethodName("PartnerVkusvillAttach");

        JsonObject body = new JsonObject();
        body.addProperty("Identifier", identifier);

        RestAPI utkonosAPI = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, body);

        // setMethodName must run before this line because methodName is read here to choose the
        // remote method.
        NetworkRequest.performAsyncRequest(utkonosAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                this::process, (throwable) -> {
                    // The inherited checkError sees the throwable before the listener does, and
                    // the listener gets getMessage(), which can be null for exceptions created
                    // without a message.
                    checkError(throwable);
                    if (listener != null) {
                        listener.onVkusvillAttachError(throwable.getMessage());
                    }
                });

    }

    private void process(UtkonosAnswer answer) {
        // Only NO_ERROR counts as success; any other result code takes the error branch and passes
        // the server's error text on.
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            if (listener != null) {
                listener.onVkusvillCardAttached();
            }
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) {
                listener.onVkusvillAttachError(answer.error);
            }
        }
    }

    public interface PartnerVkusvillAttachListener {
        void onVkusvillCardAttached();

        void onVkusvillAttachError(String error);
    }
}
