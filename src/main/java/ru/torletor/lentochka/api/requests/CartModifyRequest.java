/*
 * Sends a CartModify call that sets delivery options on the cart, using keys read from an Android
 * Bundle. modify copies the interval id and three optional flags into fields, writes them into a
 * JSON body with an optional action id, wraps that with the shared head in a Request and sends it
 * as Gson JSON asynchronously. On success the application's MainFoodboxList is replaced and the
 * listener is told. A server error goes to the EventBus and to the listener; a transport failure
 * passes through checkError before reaching the listener.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.FoodboxList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class CartModifyRequest extends BaseRequest {
    private CartModifyListener listener;
    private String deliveriIntervalId;
    /**
     * These stay null when the bundle lacks the key. Because they are fields, they also keep a
     * value set by an earlier modify call on the same instance.
     */
    private Boolean DontCallDoor;
    private Boolean DeliveryPremature;
    private Boolean PassRequired;


    public CartModifyRequest(CartModifyListener listener) {
        this.listener = listener;
    }

    public CartModifyRequest(CartModifyListener listener, Context context) {
        this.listener = listener;
    }

    public void modify(Bundle bundle) {
        setMethodName("CartModify");
        RestAPI retrofitAPI = RestAPIBuilder.buildRetrofitService();

        // Bundle.getString gives null for a missing key, so the body then carries a null interval
        // id.
        deliveriIntervalId = bundle.getString("deliveryIntervalId");

        if (bundle.containsKey("DontCallDoor")) {
            DontCallDoor = bundle.getBoolean("DontCallDoor");
        }
        if (bundle.containsKey("DeliveryPremature")) {
            DeliveryPremature = bundle.getBoolean("DeliveryPremature");
        }
        if (bundle.containsKey("PassRequired")) {
            PassRequired = bundle.getBoolean("PassRequired");
        }
        JsonObject body = new JsonObject();
        body.addProperty("DeliveryIntervalId", deliveriIntervalId);
        body.addProperty("DontCallDoor", DontCallDoor);
        body.addProperty("DeliveryPremature", DeliveryPremature);
        body.addProperty("PassRequired", PassRequired);
        // The containsKey guard is needed because getInt would otherwise return 0, which would
        // then be sent as a real action id.
        if (bundle.containsKey("NoProductActionID")) {
            body.addProperty("NoProductActionID", bundle.getInt("NoProductActionID"));
        }

        request = new Request(headRequest, body);

        NetworkRequest.performAsyncRequest(retrofitAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), answer -> {
            if (answer.getRequestResult() == ClientError.NO_ERROR) {
                // The list is reset before the listener runs, so its callback already sees the new
                // list instance.
                UtkonosApplication.getApp().MainFoodboxList = new FoodboxList();
                if (listener != null) {
                    listener.onCartModified();
                }
            } else {
                EventBus.getDefault().post(new RequestErrorEvent(answer));
                if (listener != null) {
                    listener.onCartModifyError(answer.error);
                }
            }
        }, throwable -> {
            checkError(throwable);

            if (listener != null) {
                listener.onCartModifyError(throwable.getLocalizedMessage());
            }
        });
    }

    public interface CartModifyListener {
        void onCartModified();
        void onCartModifyError(String errorMessage);
    }
}
