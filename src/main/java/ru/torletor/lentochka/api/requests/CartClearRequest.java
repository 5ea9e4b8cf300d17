/*
 * Sends a cart-clearing call to the server asynchronously and, when an answer arrives, replaces
 * the application's shared foodbox list with an empty one and notifies the listener. The success
 * callback does not branch on the answer's request result, so any delivered answer is reported as
 * cleared. A transport failure first goes through the inherited checkError and then reaches the
 * listener as its localized message.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONObject;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.api.body.FoodboxList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;

public class CartClearRequest extends BaseRequest {

    private CartClearListener listener;
    private Context mContext;

    public CartClearRequest(CartClearListener listener, Context context) {
        this.listener = listener;
        this.mContext = context;
    }

    public void clear() {
        setMethodName("CartItemClearAdd");

        final RestAPI api = RestAPIBuilder.buildRetrofitService();

        // The body is an empty JSON object. headRequest and methodName are inherited state, so
        // setMethodName must run before the call below reads methodName.
        request = new Request(headRequest, new JSONObject());

        NetworkRequest.performAsyncRequest(api.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), (objectAnswer) -> {
            UtkonosApplication app = UtkonosApplication.getApp();
            // A new FoodboxList instance is stored on the application rather than the existing one
            // being emptied, so later reads of app.MainFoodboxList see the fresh object.
            app.MainFoodboxList = new FoodboxList();
            if (listener != null)
                listener.onCartCleared();
        }, (error) -> {
            checkError(error);
            if (listener != null)
                listener.onCartClearError(error.getLocalizedMessage());
        });
    }

    public interface CartClearListener {
        void onCartCleared();

        void onCartClearError(String error);
    }
}
