/*
 * Saves one user settings object to the backend. modify uses the given
 * UserSettingsList.UserSettings instance itself as the request body, so Gson serializes its fields
 * as they stand. The request is sent under UserSettingsModify through the segment-and-method
 * endpoint. process reports success with a bare callback, or posts a RequestErrorEvent and
 * forwards the server's error text. Transport failures go through checkError first.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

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

public class UserSettingsModifyRequest extends BaseRequest {

    /**
     * May be null; every callback checks it.
     */
    private UserSettingsModifyListener listener;

    public UserSettingsModifyRequest(UserSettingsModifyListener listener, Context context) {
        this.listener = listener;
    }

    public interface UserSettingsModifyListener {
        void onUserSettingsModified();
        void onUserSettingsModifyError(String error);
    }

    public void modify(UserSettingsList.UserSettings userSyncSetting) {
        setMethodName("UserSettingsModify");

        RestAPI restAPI = RestAPIBuilder.buildRetrofitService();

        request = new Request(headRequest, userSyncSetting);

        Gson gson = new Gson();
        // The settings object is turned into JSON here, before the async call starts, so changes
        // made to it after modify returns do not affect what is sent.
        String json = gson.toJson(request);

        NetworkRequest.performAsyncRequest(restAPI.get(AppUtils.getMobileSegment(), methodName, json),
                this::process,
                error -> {
                    checkError(error);

                    if (listener != null) {
                        listener.onUserSettingsModifyError(error.getLocalizedMessage());
                    }
                });
    }

    /**
     * A successful answer carries nothing the listener needs; it learns only that the change was
     * accepted.
     */
    void process(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {

            if (listener != null) {
                listener.onUserSettingsModified();
            }
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(answer));

            if (listener != null) {
                listener.onUserSettingsModifyError(answer.error);
            }
        }
    }
}
