/*
 * Registers the device's push token with the backend and mirrors it in local settings. save()
 * obtains the token from ServicesInstanceImpl and stops silently on an empty token; otherwise it
 * sends the token with Type 1 to "PushTokenSave". The "firebase_push_token" setting is written
 * only after an answer with NO_ERROR, so it holds the last token the backend accepted;
 * PushTokenDeleteRequest clears the same key. Every failure path ends in onPushTokenSaveError when
 * a listener is set.
 */
package ru.torletor.lentochka.api.requests;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.ServicesInstanceImpl;
import ru.torletor.lentochka.SettingsManager;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.services.ServicesInstance;

public class PushTokenSaveRequest extends BaseRequest {

    public interface PushTokenSaveListener {
        void onPushTokenSaved();

        void onPushTokenSaveError(String message);
    }

    private PushTokenSaveListener listener;

    public PushTokenSaveRequest() {
    }

    public PushTokenSaveRequest(PushTokenSaveListener listener) {
        this.listener = listener;
    }

    public void save() {
        setMethodName("PushTokenSave");
        ServicesInstanceImpl.INSTANCE.getInstanceId(UtkonosApplication.getApp(), new ServicesInstance.InstanceIdListener() {
            @Override
            public void onSuccess(String token) {
                RestAPI api = RestAPIBuilder.buildRetrofitService();
                JsonObject body = new JsonObject();
                body.addProperty("Type", 1);
                body.addProperty("Token", token);
                // TextUtils.isEmpty is true for both null and ""; in that case no request goes out
                // and the listener gets no callback at all.
                if (TextUtils.isEmpty(token)) {
                    return;
                }
                request = new Request(headRequest, body);

                NetworkRequest.performAsyncRequest(
                        api.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                        answer -> {
                            // checkSession runs on every answer before the result code picks the
                            // branch.
                            checkSession(answer);
                            if (answer.getRequestResult() == ClientError.NO_ERROR) {
                                //если запрос на сохранение токена на бек прошел успешно, то сохранить его и в настройках приложения
                                SettingsManager.getInstance().setString("firebase_push_token", token);
                                if (listener != null) {
                                    listener.onPushTokenSaved();
                                }
                            } else {
                                // An error result leaves the stored token unchanged and forwards
                                // answer.error.
                                if (listener != null) {
                                    listener.onPushTokenSaveError(answer.error);
                                }
                            }
                        }, throwable -> {
                            // Network failures also leave settings untouched.
                            if (listener != null) {
                                listener.onPushTokenSaveError(throwable.getLocalizedMessage());
                            }
                        });
            }

            @Override
            public void onError(String message) {
                // The message from the failed token lookup is forwarded as is.
                if (listener != null) {
                    listener.onPushTokenSaveError(message);
                }
            }
        });
    }
    
}
