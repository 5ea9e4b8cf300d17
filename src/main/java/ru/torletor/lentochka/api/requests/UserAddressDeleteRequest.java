/*
 * Deletes a saved user address by id through the server method "UserAddressDelete", sending only
 * {"Id": id}. Success calls onUserAddressDeleted with no payload. A server error is posted as a
 * RequestErrorEvent on the default EventBus and passed to the error callback. A transport failure
 * goes through checkError before the error callback receives the throwable's localized message.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class UserAddressDeleteRequest extends BaseRequest {

    public interface UserAddressDeleteListener {
        void onUserAddressDeleted();
        void onUserAddressDeleteError(String error);
    }

    private UserAddressDeleteListener listener;

    public UserAddressDeleteRequest(UserAddressDeleteListener listener) {
        this.listener = listener;
    }

    public void delete(String id) {
        setMethodName("UserAddressDelete");
        JsonObject requestBody = new JsonObject();
        // A null id is stored by addProperty as a JSON null; the request is still sent.
        requestBody.addProperty("Id", id);
        RestAPI api = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, requestBody);
        NetworkRequest.performAsyncRequest(api.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                answer -> {
                    if (answer.getRequestResult() == ClientError.NO_ERROR) {
                        if (listener != null) listener.onUserAddressDeleted();
                    } else {
                        // The event is posted whether or not a listener is set, so app-wide error
                        // handling still runs.
                        EventBus.getDefault().post(new RequestErrorEvent(answer));
                        if (listener != null) listener.onUserAddressDeleteError(answer.error);
                    }
                },
                error -> {
                    checkError(error);
                    if (listener != null) listener.onUserAddressDeleteError(error.getLocalizedMessage());
                }
                );
    }
}
