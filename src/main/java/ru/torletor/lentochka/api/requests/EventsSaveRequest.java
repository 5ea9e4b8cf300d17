/*
 * Sends a batch of marketing events to the "EventsSave" API method. save stamps the body with the
 * device's current time and adds the events serialized as a JSON tree. It then wraps everything
 * with the inherited head data and sends it asynchronously. Any answer that arrives is passed to
 * checkSession and reported to the listener as saved. A transport failure is reported through the
 * error callback.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.body.MarketingEvent;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;

/**
 * Request for sending marketing events.
 */

public class EventsSaveRequest extends BaseRequest {

    private EventsSaveListener listener;

    public EventsSaveRequest(EventsSaveListener listener) {
        this.listener = listener;
    }

    /**
     * The whole list goes out in one request; an empty list still sends a request with an empty
     * Events array.
     */
    public void save(List<MarketingEvent> eventList) {

        RestAPI restApi = RestAPIBuilder.buildRetrofitService();
        setMethodName("EventsSave");

        JsonObject body = new JsonObject();

        // Local device time formatted as year-month-day, then 24-hour clock with seconds, under
        // the default locale; the pattern carries no time zone.
        body.addProperty("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date().getTime()));
        // Each MarketingEvent is turned into JSON by Gson's default field mapping; a null list
        // becomes a JSON null.
        body.add("Events", new Gson().toJsonTree(eventList));

        request = new Request(headRequest, body);

        NetworkRequest.performAsyncRequest(restApi.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                answer -> {
                    checkSession(answer);
                    // onEventsSaved is called for every answer that arrives, whatever its result
                    // code, because the code is never inspected here.
                    if (listener != null) {
                        listener.onEventsSaved();
                    }
                },
                error -> {
                    if (listener != null) {
                        listener.onEventsSaveError(error.getLocalizedMessage());
                    }
                });
    }

    public interface EventsSaveListener {
        void onEventsSaved();
        void onEventsSaveError(String errorMsg);
    }
}
