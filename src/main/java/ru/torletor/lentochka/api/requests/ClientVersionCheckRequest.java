/*
 * Asks the server whether this Android client version is supported and passes the returned version
 * data to a listener. get sends the client name in a JSON body. process first lets checkSession
 * inspect every answer, then on NO_ERROR parses a VersionLoader body and hands its Version field
 * to onClientVersionChecked. Other results are posted to the EventBus and given to the error
 * callback.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.ClientVersionSupportCheck;
import ru.torletor.lentochka.api.body.VersionLoader;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class ClientVersionCheckRequest extends BaseRequest {
    private ClientVersionCheckListener listener;


    /**
     * Конструктор
     */
    public ClientVersionCheckRequest(ClientVersionCheckListener listener) {
        this.listener = listener;
    }

    public void get() {
        RestAPI retrofitAPI = RestAPIBuilder.buildRetrofitService();
        setMethodName("ClientVersionSupportCheck");
        JsonObject body = new JsonObject();
        // The client type is fixed to "Android"; no version number is added to this body.
        body.addProperty("Client", "Android");

        request = new Request(headRequest, body);

        NetworkRequest.performAsyncRequest(retrofitAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), answer -> {
            process(answer);
        }, throwable -> {
            // A transport failure goes straight to the listener, without checkError.
            if (listener != null) {
                listener.onClientVersionCheckError(throwable.getLocalizedMessage());
            }
        });
    }

    private void process(UtkonosAnswer answer) {
        // This runs before the result check, so session handling applies to failed answers as
        // well.
        checkSession(answer);

        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            VersionLoader body = (VersionLoader) answer.getBody(VersionLoader.class);
            if (listener != null) {
                listener.onClientVersionChecked(body.Version);
            }
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) {
                listener.onClientVersionCheckError(answer.error);
            }
        }
    }

    public interface ClientVersionCheckListener {
        void onClientVersionChecked(ClientVersionSupportCheck version);
        void onClientVersionCheckError(String errorMessage);
    }
}
