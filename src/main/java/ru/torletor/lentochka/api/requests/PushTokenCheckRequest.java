/*
 * Asks the backend, through the "PushTokenCheck" method, about the device's push token and hands
 * the decoded PushTokenCheck body to an optional listener. check() first requests an instance id
 * from ServicesInstanceImpl. Only on success does it build the request from the inherited header
 * and a body with Type 1, then send it asynchronously. A failed id lookup is logged and reported
 * through onPushTokenCheckError.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.ServicesInstanceImpl;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.PushTokenCheck;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.services.ServicesInstance;

import timber.log.Timber;

public class PushTokenCheckRequest extends BaseRequest {

    private static final String TAG = "PushTokenCheckRequest";

    public interface PushTokenCheckListener {
        void onPushTokenChecked(PushTokenCheck pushTokenCheck);

        void onPushTokenCheckError(String message);
    }

    /**
     * Null when the no-argument constructor is used; every callback checks for that, so the
     * request can run with nobody listening.
     */
    private PushTokenCheckListener listener;

    public PushTokenCheckRequest() {
    }

    public PushTokenCheckRequest(PushTokenCheckListener listener) {
        this.listener = listener;
    }

    public void check() {
        // Set before the asynchronous id lookup, so methodName already holds "PushTokenCheck" when
        // the success callback builds the call.
        setMethodName("PushTokenCheck");
        ServicesInstanceImpl.INSTANCE.getInstanceId(UtkonosApplication.getApp(), new ServicesInstance.InstanceIdListener() {
            @Override
            public void onSuccess(String instanceId) {
                RestAPI api = RestAPIBuilder.buildRetrofitService();
                JsonObject body = new JsonObject();
                body.addProperty("Type", 1);
                request = new Request(headRequest, body);

                // Only a success handler is passed here, while the delete and save requests also
                // pass a throwable handler.
                NetworkRequest.performAsyncRequest(
                        api.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                        answer -> {
                            // checkSession sees every delivered answer before the result code is
                            // inspected.
                            checkSession(answer);
                            if (answer.getRequestResult() == ClientError.NO_ERROR) {
                                PushTokenCheck pushTokenCheck = answer.getBody(PushTokenCheck.class);
                                if (listener != null) {
                                    listener.onPushTokenChecked(pushTokenCheck);
                                }
                            } else {
                                // An error result is only logged; the listener receives neither
                                // callback in this case.
                                Timber.e(answer.error);
                            }
                        });
            }

            @Override
            public void onError(String message) {
                Timber.e(message);
                if (listener != null) {
                    listener.onPushTokenCheckError(message);
                }
            }
        });
    }
    
}
