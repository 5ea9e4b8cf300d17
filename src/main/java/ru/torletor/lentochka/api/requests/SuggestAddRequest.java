/*
 * Submits a suggestion to the server method "SuggestAdd" by copying every key of a Bundle into a
 * flat JSON body. The answer's payload is not read. Success only triggers onSuggestAdded. A server
 * error is posted as a RequestErrorEvent on the default EventBus and passed to the error callback.
 * A transport failure goes through the inherited checkError before the error callback.
 */
package ru.torletor.lentochka.api.requests;

import android.os.Bundle;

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

public class SuggestAddRequest extends BaseRequest {

    public interface SuggestAddListener {
        void onSuggestAdded();
        void onSuggestAddError(String error);
    }

    private SuggestAddListener listener;

    public SuggestAddRequest(SuggestAddListener listener) {
        this.listener = listener;
    }

    public void add(Bundle content) {
        setMethodName("SuggestAdd");
        JsonObject requestBody = new JsonObject();

        // Keys become JSON property names as they stand. For example, a Bundle holding "Text"
        // mapped to "hello" sends {"Text":"hello"}.
        for (String key : content.keySet()) {
            // Values are read with getString, so a key whose value is not a String yields null.
            // addProperty stores that null as a JSON null.
            requestBody.addProperty(key, content.getString(key));
        }

        RestAPI api = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, requestBody);
        NetworkRequest.performAsyncRequest(api.get(AppUtils.getMobileSegment(), methodName, new
                Gson().toJson(request)),
                answer -> process(answer),
                error -> {
                    checkError(error);
                    if (listener != null) listener.onSuggestAddError(error.getLocalizedMessage());
                });
    }

    private void process(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            if (listener != null) {
                // No payload is passed on; success is signalled only by the call itself.
                listener.onSuggestAdded();
            }
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) listener.onSuggestAddError(answer.error);
        }
    }
}
