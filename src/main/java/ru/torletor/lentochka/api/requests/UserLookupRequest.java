/*
 * Fetches the current user's lookup data from the backend. get() names the method, wraps an empty
 * body with the shared request header, serializes it with Gson and hands the call to the async
 * helper, which delivers the answer to process(). On success the answer body is parsed as a
 * UserLookup and passed to the listener. On a server-side error, any session string in the answer
 * is stored as the session token, then an error event is posted and the listener is told.
 * Transport failures are routed to the inherited checkError.
 */
package ru.torletor.lentochka.api.requests;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;
import ru.torletor.tools.ToolsModule;
import ru.torletor.tools.backend.pojo.UserLookup;

@Deprecated
public class UserLookupRequest extends BaseRequest {

    public UserLookupRequest(UserLookupListener listener) {
        this.listener = listener;
    }

    /**
     * May be null; each callback checks it first, so the request can run with no one listening.
     */
    private UserLookupListener listener;

    public interface UserLookupListener {
        void onUserLookupLoaded(UserLookup result);

        void onUserLookupError(String error);
    }

    public void get() {
        setMethodName("UserLookup");

        RestAPI restAPI = RestAPIBuilder.buildRetrofitService();

        // An empty Object serializes to {}, so the body is sent as an empty JSON object rather
        // than left out.
        request = new Request(headRequest, new Object());

        Gson gson = new Gson();
        String json = gson.toJson(request);

        // This is the three-argument endpoint form: mobile segment, the method name set above, and
        // the serialized JSON.
        NetworkRequest.performAsyncRequest(restAPI.get(AppUtils.getMobileSegment(), methodName, json),
                this::process,
                this::checkError);
    }

    void process(UtkonosAnswer answer) {

        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            UserLookup userLookup = (UserLookup) answer.getBody(UserLookup.class);

            if (listener != null) {
                listener.onUserLookupLoaded(userLookup);
            }
        } else {
            String session = answer.getSession();


            // The token is saved before the event is posted, so anything reacting to the event
            // already sees it; TextUtils.isEmpty covers both null and "".
            if (!TextUtils.isEmpty(session)) {
                ToolsModule.INSTANCE.providePreferencesSecApi().setSessionToken(UtkonosApplication.getApp(), session );
            }

            EventBus.getDefault().post(new RequestErrorEvent(answer));

            if (listener != null) {
                listener.onUserLookupError(answer.error);
            }
        }
    }
}
