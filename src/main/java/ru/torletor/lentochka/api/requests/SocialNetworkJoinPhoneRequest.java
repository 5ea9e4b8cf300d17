/*
 * Starts joining a phone number through the server method "SocialNetworkJoinPhone", sending only
 * {"Phone": phone}. join builds the Request from the inherited header and that body and sends it
 * asynchronously. The answer is routed to process. A NO_ERROR answer is parsed into a
 * SocialNetworkStatus for onSocialNetworkJoinPhoneComplete. Any other result is posted as a
 * RequestErrorEvent on the default EventBus and then passed to the error callback. A transport
 * failure first goes through the inherited checkError, then the throwable's localized message
 * reaches the error callback.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.request.SocialNetworkStatus;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class SocialNetworkJoinPhoneRequest extends BaseRequest {

    public interface SocialNetworkJoinPhoneListener {
        void onSocialNetworkJoinPhoneComplete(SocialNetworkStatus socialNetworkStatus);
        void onSocialNetworkJoinPhoneError(String error);
    }

    private SocialNetworkJoinPhoneListener listener;

    /**
     * The listener may be null; each callback below checks for it, so a null listener simply
     * ignores the outcome.
     */
    public SocialNetworkJoinPhoneRequest(SocialNetworkJoinPhoneListener listener, Context context) {
        this.listener = listener;
    }

    public void join(String Phone) {
        setMethodName("SocialNetworkJoinPhone");
        JsonObject requestBody = new JsonObject();
        // A null phone is stored by addProperty as a JSON null rather than being omitted from the
        // map.
        requestBody.addProperty("Phone", Phone);
        RestAPI api = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, requestBody);
        NetworkRequest.performAsyncRequest(api.get(AppUtils.getMobileSegment(), methodName, new
                Gson().toJson(request)),
                answer -> process(answer),
                error -> {
                    checkError(error);
                    if (listener != null) listener.onSocialNetworkJoinPhoneError(error.getLocalizedMessage());
                });
    }

    private void process(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            // The SocialNetworkStatus is parsed even when there is no listener to receive it.
            SocialNetworkStatus response = answer.getBody(SocialNetworkStatus.class);
            if (listener != null) listener.onSocialNetworkJoinPhoneComplete(response);
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) listener.onSocialNetworkJoinPhoneError(answer.error);
        }
    }
}
