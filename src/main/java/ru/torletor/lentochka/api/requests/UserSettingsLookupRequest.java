/*
 * Loads the user's settings. get sends the shared header with an empty JSON object body under
 * UserSettingsLookup through the segment-and-method endpoint. process parses a successful answer's
 * body as a UserSettingsList and passes it on. Otherwise it posts a RequestErrorEvent and forwards
 * the error text. Transport failures go through checkError and then reach the listener with the
 * exception's localized message.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.UserSettingsList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class UserSettingsLookupRequest extends BaseRequest {

    /**
     * May be null; every callback checks it.
     */
    private UserSettingsLookupListener listener;

    public UserSettingsLookupRequest(UserSettingsLookupListener listener) {
        this.listener = listener;
    }

    public interface UserSettingsLookupListener {
        void onUserSettingsLookupLoaded(UserSettingsList result);

        void onUserSettingsLookupError(String error);
    }

    public void get() {
        setMethodName("UserSettingsLookup");

        RestAPI restAPI = RestAPIBuilder.buildRetrofitService();

        // new Object() serializes to {}, unlike the null bodies used by the session-delete and
        // certificate-get requests.
        request = new Request(headRequest, new Object());

        Gson gson = new Gson();
        String json = gson.toJson(request);

        NetworkRequest.performAsyncRequest(restAPI.get(AppUtils.getMobileSegment(), methodName, json),
                this::process,
                error -> {
                    checkError(error);

                    if (listener != null) {
                        listener.onUserSettingsLookupError(error.getLocalizedMessage());
                    }
                });
    }

    /**
     * Package-private, so other classes in this package can feed an answer in directly.
     */
    void process(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            // The cast holds only if getBody returns an instance of the class it is given.
            UserSettingsList userSettings = (UserSettingsList) answer.getBody(UserSettingsList.class);

            if (listener != null) {
                listener.onUserSettingsLookupLoaded(userSettings);
            }
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(answer));

            if (listener != null) {
                listener.onUserSettingsLookupError(answer.error);
            }
        }
    }
}
