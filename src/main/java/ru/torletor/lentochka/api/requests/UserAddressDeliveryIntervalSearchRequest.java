/*
 * Fetches delivery time intervals for a saved address in two round trips. get sends
 * "UserAddressDeliveryIntervalSearch" through the caching Retrofit service and expects a PENDING
 * answer carrying a PendingRequestKey. getReference then sends that key to "ResponseLookup", which
 * returns an envelope with Status and Response. On "success", the nested Response is parsed as an
 * answer, and getIntervals turns it into a DeliveryIntervalList. Nothing here is posted to the
 * EventBus, and only the first call's transport failure passes through checkError.
 */
package ru.torletor.lentochka.api.requests;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.DeliveryIntervalList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;

public class UserAddressDeliveryIntervalSearchRequest extends BaseRequest {

    public interface UserAddressDeliveryIntervalSearchListener {
        void onUserAddressDeliveryIntervalSearchComplete(DeliveryIntervalList deliveryIntervalList);
        void onUserAddressDeliveryIntervalSearchError(String error);
    }

    private UserAddressDeliveryIntervalSearchListener listener;

    public UserAddressDeliveryIntervalSearchRequest(UserAddressDeliveryIntervalSearchListener listener) {
        this.listener = listener;
    }

    public void get(String userAddressId) {
        // The caching service is used only for this first call; the lookup below builds the plain
        // service.
        RestAPI api = RestAPIBuilder.buildRetrofitServiceWithCache();
        setMethodName("UserAddressDeliveryIntervalSearch");
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("UserAddressId", userAddressId);
        request = new Request(headRequest, requestBody);
        NetworkRequest.performAsyncRequest(api.get(AppUtils.getMobileSegment(), methodName, new
                        Gson().toJson(request)),
                answer -> processReference(answer),
                error -> {
                    checkError(error);
                    if (listener != null) listener.onUserAddressDeliveryIntervalSearchError(error.getLocalizedMessage());
                });
    }

    private void processReference(UtkonosAnswer answer) {
        // Only PENDING continues the chain. Any other result, NO_ERROR included, goes to the error
        // callback with answer.error.
        if (answer.getRequestResult() == ClientError.PENDING) {
            Reference reference = answer.getBody(Reference.class);
            getReference(reference.PendingRequestKey);
        } else {
            if (listener != null) listener.onUserAddressDeliveryIntervalSearchError(answer.error);
        }
    }

    // The server answers with a pending key; the actual result is looked up by it.
    public void getReference(String referenceId) {
        // The method name is set on the inherited state, but the single-argument api.get below
        // sends only the serialized request.
        setMethodName("ResponseLookup");
        RestAPI api = RestAPIBuilder.buildRetrofitService();
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("PendingRequestKey", referenceId);
        Request request = new Request(headRequest, requestBody);
        NetworkRequest.performAsyncRequest(api.get(new Gson().toJson(request)),
                answer -> {
                    JsonObject responseObject = answer.getBody(JsonObject.class);
                    // When Status is anything but "success", the error callback fires with that status.
                    boolean isSuccess = responseObject.get("Status").getAsString().equals("success");
                    if (isSuccess) {
                        JsonElement response = responseObject.get("Response");
                        // Response is parsed again into an answer object, so getIntervals checks
                        // the same result codes as a direct call would.
                        UtkonosAnswer utkonosAnswer = new Gson().fromJson(response, UtkonosAnswer.class);
                        getIntervals(utkonosAnswer);
                    } else {
                        if (listener != null) listener.onUserAddressDeliveryIntervalSearchError(responseObject.get("Status").getAsString());
                    }
                },
                error -> {
                    // A failed lookup goes straight to the error callback without checkError.
                    if (listener != null) listener.onUserAddressDeliveryIntervalSearchError(error.getLocalizedMessage());
                });
    }

    private void getIntervals(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            DeliveryIntervalList deliveryIntervalList = answer.getBody(DeliveryIntervalList.class);
            if (listener != null) {
                listener.onUserAddressDeliveryIntervalSearchComplete(deliveryIntervalList);
                // The complete callback fires first. checkErrors then runs on the answer, and if
                // it leaves a non-empty error, the error callback follows, so one search can
                // report both.
                answer.checkErrors();
                if (!TextUtils.isEmpty(answer.error)) {
                    listener.onUserAddressDeliveryIntervalSearchError(answer.error);
                }
            }
        } else {
            if (listener != null) listener.onUserAddressDeliveryIntervalSearchError(answer.error);
        }
    }

    /**
     * Gson fills PendingRequestKey from the answer key of the same name.
     */
    private class Reference implements Serializable {
        public String PendingRequestKey;
    }

}
