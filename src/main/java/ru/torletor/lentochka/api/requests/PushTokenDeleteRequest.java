/*
 * Unregisters the device's push token. delete() fetches the current token from
 * ServicesInstanceImpl and sends it with Type 1 to the "PushTokenDelete" backend method. It then
 * clears the locally stored "firebase_push_token" setting. Failures of the token lookup or of the
 * network call reach the optional listener as onPushTokenDeleteError.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.ServicesInstanceImpl;
import ru.torletor.lentochka.SettingsManager;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.services.ServicesInstance;

public class PushTokenDeleteRequest extends BaseRequest {

    private static final String TAG = "PushTokenDeleteRequest";

    public interface PushTokenDeleteListener {
        void onPushTokenDeleted();

        void onPushTokenDeleteError(String message);
    }

    /**
     * May be null; every callback is guarded.
     */
    private PushTokenDeleteListener listener;

    public PushTokenDeleteRequest() {
    }

    public PushTokenDeleteRequest(PushTokenDeleteListener listener) {
        this.listener = listener;
    }

    public void delete() {
        setMethodName("PushTokenDelete");
        ServicesInstanceImpl.INSTANCE.getInstanceId(UtkonosApplication.getApp(), new ServicesInstance.InstanceIdListener() {
            @Override
            public void onSuccess(String token) {
                RestAPI api = RestAPIBuilder.buildRetrofitService();
                JsonObject body = new JsonObject();
                body.addProperty("Type", 1);
                body.addProperty("Token", token);
                request = new Request(headRequest, body);

                NetworkRequest.performAsyncRequest(
                        api.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                        answer -> {
                            // The result code is not examined: any delivered answer empties the
                            // stored token and reports success. PushTokenSaveRequest writes the
                            // same key after a successful save.
                            SettingsManager.getInstance().setString("firebase_push_token", "");
                            if (listener != null) {
                                listener.onPushTokenDeleted();
                            }
                        }, throwable -> {
                            // Transport failures leave the stored token untouched and pass on the
                            // throwable's localized message.
                            if (listener != null) {
                                listener.onPushTokenDeleteError(throwable.getLocalizedMessage());
                            }
                        });
            }

            @Override
            public void onError(String message) {
                // The token could not be obtained, so nothing is sent to the backend.
                if (listener != null) {
                    listener.onPushTokenDeleteError(message);
                }
            }
        });
    }
    
}
