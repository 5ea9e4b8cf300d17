/*
 * Loads FAQ content through the "FaqSearch" API method. Both get overloads end in the same call,
 * with the no-argument form passing an empty PageId. The body and the inherited head data are sent
 * asynchronously. process delivers a decoded Faq on ClientError.NO_ERROR, and otherwise posts a
 * RequestErrorEvent on the default EventBus before passing the error text to the listener.
 * Transport failures go through checkError first.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.Faq;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

/**
 * Request for faq
 */

public class FaqSearchRequest extends BaseRequest {

    private FaqSearchListener listener;

    public FaqSearchRequest(FaqSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Delegates with an empty string, so the body still contains a PageId key.
     */
    public void get() {
        get("");
    }

    public void get(String pageId) {
        setMethodName("FaqSearch");

        JsonObject bodyObject = new JsonObject();
        // pageId is sent unchanged; a null value is written as a JSON null.
        bodyObject.addProperty("PageId", pageId);

        RestAPI restApi = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, bodyObject);

        NetworkRequest.performAsyncRequest(restApi.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                answer -> process(answer),
                error -> {
                    // checkError runs before the listener and runs even when no listener is set.
                    checkError(error);
                    if (listener != null) {
                        listener.onFaqSearchError(error.getLocalizedMessage());
                    }
                });
    }

    private void process(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            // The body is decoded as Faq only on success; the error branch never calls getBody.
            Faq faq = (Faq) answer.getBody(Faq.class);
            if (listener != null) {
                listener.onFaqSearchComplete(faq);
            }
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) {
                listener.onFaqSearchError(answer.error);
            }
        }
    }

    public interface FaqSearchListener {
        void onFaqSearchComplete(Faq faq);
        void onFaqSearchError(String errorMsg);
    }
}
