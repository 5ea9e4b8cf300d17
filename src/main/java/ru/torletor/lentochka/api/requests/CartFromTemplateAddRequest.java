/*
 * Adds the contents of a saved template to the cart with one asynchronous "CartFromTemplateAdd"
 * call. add() puts the template id and three fixed flags into a CardFromTemplateAdd, wraps it with
 * the inherited header, serializes it with Gson and hands it to NetworkRequest with an answer
 * callback and an error callback. The answer callback branches on the request result. NO_ERROR
 * yields the parsed CartList and a fresh shared foodbox list. Other results post a
 * RequestErrorEvent and forward the answer's error text. A transport failure runs checkError and
 * forwards the localized message.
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
import ru.torletor.lentochka.api.body.request.CardFromTemplateAdd;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class CartFromTemplateAddRequest extends BaseRequest {

    private CartFromTemplateAddListener listener;
    private Context mContext;

    public CartFromTemplateAddRequest(CartFromTemplateAddListener listener, Context context) {
        this.listener = listener;
        this.mContext = context;
    }

    public void add(String templateId) {
        // Must precede the network call below, which reads the inherited methodName.
        setMethodName("CartFromTemplateAdd");
        CardFromTemplateAdd cardFromTemplateAdd = new CardFromTemplateAdd(templateId, true, false, true);

        RestAPI api = RestAPIBuilder.buildRetrofitService();

        request = new Request(headRequest, cardFromTemplateAdd);

        NetworkRequest.performAsyncRequest(api.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), (objectAnswer) -> {
            // Both server rejections and transport failures end in onCartFromTemplateAddError, so
            // the listener can tell them apart only by the message text.
            if (objectAnswer.getRequestResult() == ClientError.NO_ERROR) {
                CartList cartList = (CartList) objectAnswer.getBody(CartList.class);
                UtkonosApplication app = UtkonosApplication.getApp();
                // Resets the shared list only after a NO_ERROR answer; a rejected template leaves
                // app.MainFoodboxList untouched.
                app.MainFoodboxList = new FoodboxList();
                if (listener != null) {
                    listener.onCartFromTemplateAddComplete(cartList);
                }
            } else {
                // Posted before the listener call, so EventBus subscribers are notified even when
                // listener is null.
                EventBus.getDefault().post(new RequestErrorEvent(objectAnswer));
                if (listener != null)
                    listener.onCartFromTemplateAddError(objectAnswer.error);
            }
        }, (error) -> {
            checkError(error);
            if (listener != null)
                listener.onCartFromTemplateAddError(error.getLocalizedMessage());
        });
    }

    public interface CartFromTemplateAddListener {
        void onCartFromTemplateAddComplete(CartList cartList);

        void onCartFromTemplateAddError(String error);
    }
}
