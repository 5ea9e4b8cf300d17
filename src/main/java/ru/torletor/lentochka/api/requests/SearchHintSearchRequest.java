/*
 * Fetches search hints for a text from the backend "SearchHintSearch" method and returns them with
 * a caller-supplied uuid. get() sends only the text; the uuid never goes to the backend and lets
 * the caller match each answer to its call. process() decodes a SearchHintList on NO_ERROR;
 * otherwise it posts a RequestErrorEvent and reports the error.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.SearchHintList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class SearchHintSearchRequest extends BaseRequest {
    private SearchHintSearchListener listener;

    /**
     * Kept per instance and set to the uuid of the call whose answer is being processed, so
     * overlapping searches each report their own uuid.
     */
    private String uuid;

    public interface SearchHintSearchListener {
        void onSearchHintComplete(SearchHintList searchHintList, String text);

        void onSearchHintError(String message);
    }

    public SearchHintSearchRequest(SearchHintSearchListener listener) {
        this.listener = listener;
    }

    public void get(String text, String uuid) {
        // The field is written here and again when the answer arrives.
        this.uuid = uuid;

        setMethodName("SearchHintSearch");
        JsonObject object = new JsonObject();
        object.addProperty("Text", text);
        RestAPI api = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, object);
        NetworkRequest.performAsyncRequest(
                api.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                answer -> {
                    // Example: get("mil", "A") and then get("milk", "B") leave the field at "B".
                    // When A's answer arrives, the captured "A" is written back before process()
                    // reads the field.
                    this.uuid = uuid;
                    this.process(answer);
                }, throwable -> {
                    this.checkError(throwable);
                    if (listener != null) {
                        listener.onSearchHintError(throwable.getLocalizedMessage());
                    }
                });
    }

    private void process(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            SearchHintList searchHintList = answer.getBody(SearchHintList.class);
            if (listener != null) {
                // The second argument passed is the uuid field, not the search text.
                listener.onSearchHintComplete(searchHintList, uuid);
            }
        } else {
            // Error answers are posted on the default EventBus before the listener is told.
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) {
                listener.onSearchHintError(answer.error);
            }
        }
    }
}
