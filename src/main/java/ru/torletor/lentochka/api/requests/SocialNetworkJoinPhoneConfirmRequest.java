/*
 * Sends a phone number and a confirmation code to the server method
 * "SocialNetworkJoinPhoneConfirm" and reports the result to a listener. confirm puts Phone and
 * Code into a JSON body and wraps it with the inherited header in a Request. It serializes that
 * with Gson and sends it asynchronously, and the answer goes to process. On success the answer
 * body is parsed into a SocialNetworkStatus for the complete callback. A server-side error is
 * posted on the default EventBus as a RequestErrorEvent and passed to the error callback. A
 * transport failure goes through the inherited checkError before the error callback.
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

public class SocialNetworkJoinPhoneConfirmRequest extends BaseRequest {

    public interface SocialNetworkJoinPhoneConfirmListener {
        void onSocialNetworkJoinPhoneConfirmComplete(SocialNetworkStatus socialNetworkStatus);
        void onSocialNetworkJoinPhoneConfirmError(String error);
    }

    private SocialNetworkJoinPhoneConfirmListener listener;

    /**
     * Only the listener is kept, and it may be null; every callback is guarded, so with a null
     * listener results are dropped silently.
     */
    public SocialNetworkJoinPhoneConfirmRequest(SocialNetworkJoinPhoneConfirmListener listener, Context context) {
        this.listener = listener;
    }

    public void confirm(String Phone, String Code) {
        setMethodName("SocialNetworkJoinPhoneConfirm");
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("Phone", Phone);
        requestBody.addProperty("Code", Code);
        RestAPI api = RestAPIBuilder.buildRetrofitService();
        // The Request is stored in the inherited field and then serialized, so the JSON sent
        // carries the Phone and Code from this call.
        request = new Request(headRequest, requestBody);
        NetworkRequest.performAsyncRequest(api.get(AppUtils.getMobileSegment(), methodName, new
                Gson().toJson(request)),
                answer -> process(answer),
                error -> {
                    checkError(error);
                    // The message comes from Throwable.getLocalizedMessage, which can be null, so
                    // listeners should not assume non-null text.
                    if (listener != null) listener.onSocialNetworkJoinPhoneConfirmError(error.getLocalizedMessage());
                });
    }

    private void process(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            SocialNetworkStatus response = answer.getBody(SocialNetworkStatus.class);
            if (listener != null) listener.onSocialNetworkJoinPhoneConfirmComplete(response);
        } else {
            // Server errors are broadcast on the EventBus before the listener hears of them, so
            // global handlers see every failed answer even when the listener is null.
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) listener.onSocialNetworkJoinPhoneConfirmError(answer.error);
        }
    }
}
