/*
 * Adds several products to the cart in one asynchronous "CartItemMultiAdd" call. The goods string
 * is passed as-is into a CardItemMultiAdd together with three fixed flags, wrapped with the
 * inherited header, and serialized with Gson. On NO_ERROR the returned CartList is parsed, the
 * shared foodbox list is replaced with an empty one and the listener receives the cart. Other
 * results post a RequestErrorEvent and pass the server error text. A transport failure runs
 * checkError and forwards the localized message.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.CartList;
import ru.torletor.lentochka.api.body.FoodboxList;
import ru.torletor.lentochka.api.body.request.CardItemMultiAdd;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class CartItemMultiAddRequest extends BaseRequest {

    private CartItemMultiAddListener listener;
    private Context mContext;


    public CartItemMultiAddRequest(CartItemMultiAddListener listener, Context mContext) {
        this.listener = listener;
        this.mContext = mContext;
    }

    /**
     * This constructor leaves mContext null; the request path below does not read it.
     */
    public CartItemMultiAddRequest(CartItemMultiAddListener listener) {
        this.listener = listener;
    }

    public void add(final String goods) {
        setMethodName("CartItemMultiAdd");

        CardItemMultiAdd cardItemMultiAdd = new CardItemMultiAdd(goods, true, false, true);

        RestAPI api = RestAPIBuilder.buildRetrofitService();

        // Overwrites the inherited request field, so one instance holds only the most recent
        // payload.
        request = new Request(headRequest, cardItemMultiAdd);

        NetworkRequest.performAsyncRequest(api.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), (objectAnswer) -> {
            if (objectAnswer.getRequestResult() == ClientError.NO_ERROR) {
                CartList cartList = (CartList) objectAnswer.getBody(CartList.class);
                UtkonosApplication app = UtkonosApplication.getApp();
                // Runs only for NO_ERROR; a rejected add leaves the shared list unchanged.
                app.MainFoodboxList = new FoodboxList();
                if (listener != null) {
                    listener.onCartItemMultiAddComplete(cartList);
                }
            } else {
                // Posted before the listener call, so subscribers are notified even when no
                // listener was given.
                EventBus.getDefault().post(new RequestErrorEvent(objectAnswer));
                if (listener != null) {
                    listener.onCartItemMultiAddError(objectAnswer.error);
                }
            }
        }, (error) -> {
            checkError(error);
            if (listener != null)
                listener.onCartItemMultiAddError(error.getLocalizedMessage());
        });
    }

    public interface CartItemMultiAddListener {
        void onCartItemMultiAddComplete(CartList cartList);

        void onCartItemMultiAddError(String error);
    }
}
