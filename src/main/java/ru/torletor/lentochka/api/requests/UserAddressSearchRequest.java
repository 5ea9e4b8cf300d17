/*
 * Loads the user's saved addresses through the server method "UserAddressSearch" and stores them
 * app-wide before notifying the listener. The class is marked @Deprecated. get sends Offset and
 * Count as empty strings. A NO_ERROR answer is passed to process, which parses a UserAddressList,
 * puts it in the application's MainUserAddressList and then calls onUserAddressSearchLoaded.
 * Server errors are posted as a RequestErrorEvent on the default EventBus and passed to the error
 * callback. Transport failures pass through checkError first.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.UserAddressList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

@Deprecated
public class UserAddressSearchRequest extends BaseRequest {

    public interface UserAddressSearchListener {
        void onUserAddressSearchLoaded(UserAddressList userAddressList);
        void onUserAddressSearchError(String error);
    }

    private UserAddressSearchListener listener;

    public UserAddressSearchRequest(UserAddressSearchListener listener) {
        this.listener = listener;
    }

    public void get() {
        setMethodName("UserAddressSearch");
        RestAPI api = RestAPIBuilder.buildRetrofitService();
        JsonObject requestBody = new JsonObject();
        // Both paging fields are sent as empty strings rather than numbers.
        requestBody.addProperty("Offset", "");
        requestBody.addProperty("Count", "");
        request = new Request(headRequest, requestBody);
        NetworkRequest.performAsyncRequest(api.get(AppUtils.getMobileSegment(), methodName, new
                        Gson().toJson(request)),
                answer -> {
                    if (answer.getRequestResult() == ClientError.NO_ERROR) {
                        // The result is checked here before process is called, and process checks
                        // it again on entry.
                        process(answer);
                    } else {
                        EventBus.getDefault().post(new RequestErrorEvent(answer));
                        if (listener != null) listener.onUserAddressSearchError(answer.error);
                    }
                },
                error -> {
                    checkError(error);
                    if (listener != null) listener.onUserAddressSearchError(error.getLocalizedMessage());
                });
    }

    private void process(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            UserAddressList userAddressList = answer.getBody(UserAddressList.class);
            // The list is assigned before the callback, so a listener reading MainUserAddressList
            // in onUserAddressSearchLoaded already sees the new list. The previous list is
            // replaced, not merged.
            UtkonosApplication.getApp().MainUserAddressList = userAddressList;
            if (listener != null) listener.onUserAddressSearchLoaded(userAddressList);
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) listener.onUserAddressSearchError(answer.error);
        }
    }
}
