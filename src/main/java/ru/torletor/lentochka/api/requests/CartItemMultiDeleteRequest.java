/*
 * Removes several products from the cart with one asynchronous "CartItemMultiDelete" call. On
 * NO_ERROR the shared foodbox list is reset and the listener is notified without any cart data. A
 * server-side error goes straight to the listener, with no RequestErrorEvent posted. Transport
 * failures run checkError before the listener is told.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.FoodboxList;
import ru.torletor.lentochka.api.body.request.CardItemMultiDelete;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;

public class CartItemMultiDeleteRequest extends BaseRequest {

    /**
     * The type is this class's own nested interface, which has delete callbacks; it is not the
     * interface of CartItemMultiAddRequest.
     */
    private CartItemMultiAddListener listener;


    public CartItemMultiDeleteRequest(CartItemMultiAddListener listener) {
        this.listener = listener;
    }

    public void delete(String goods) {
        setMethodName("CartItemMultiDelete");

        // All three flags are false here, whereas the add requests send true, false, true.
        CardItemMultiDelete cardItemMultiDelete = new CardItemMultiDelete(goods, false, false, false);

        RestAPI api = RestAPIBuilder.buildRetrofitService();

        request = new Request(headRequest, cardItemMultiDelete);

        NetworkRequest.performAsyncRequest(api.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), (objectAnswer) -> {
            if (objectAnswer.getRequestResult() == ClientError.NO_ERROR) {
                // The reset happens only for NO_ERROR, so a failed delete leaves
                // app.MainFoodboxList as it was.
                UtkonosApplication app = UtkonosApplication.getApp();
                app.MainFoodboxList = new FoodboxList();
                if (listener != null) {
                    listener.onCartItemMultiDeleteComplete();
                }
            } else {
                // Only the listener learns of a server rejection here; nothing is posted to
                // EventBus.
                if (listener != null) {
                    listener.onCartItemMultiDeleteError(objectAnswer.error);
                }
            }
        }, (error) -> {
            checkError(error);
            if (listener != null)
                listener.onCartItemMultiDeleteError(error.getLocalizedMessage());
        });
    }

    public interface CartItemMultiAddListener {
        void onCartItemMultiDeleteComplete();

        void onCartItemMultiDeleteError(String error);
    }
}
