/*
 * Removes one product from the cart. The three delete overloads narrow to the last one: a
 * GoodsItem supplies its Id, and a bare id gets an empty searchInfo, so every path sends one
 * "CartItemDelete" call. process() handles the answer. On NO_ERROR it parses the returned
 * CartList, resets the shared foodbox list and hands the cart to the listener. Otherwise it
 * reports the failure to monitoring with the goods id, posts a RequestErrorEvent and forwards the
 * error text. Transport failures run checkError and are not reported to monitoring here.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.CartList;
import ru.torletor.lentochka.api.body.FoodboxList;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.body.request.CardItemDelete;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;
import ru.torletor.tools.ToolsModule;

public class CartItemDeleteRequest extends BaseRequest {

    private CartItemDeleteListener listener;

    public CartItemDeleteRequest(CartItemDeleteListener listener) {
        this.listener = listener;
    }

    public void delete(GoodsItem goodsItem) {
        // goodsItem must be non-null, because its Id is read directly.
        delete(goodsItem.Id);
    }

    public void delete(String goodsId) {
        delete(goodsId, "");
    }

    public void delete(String goodsId, String searchInfo) {
        setMethodName("CartItemDelete");

        RestAPI api = RestAPIBuilder.buildRetrofitService();

        // The payload carries goodsId, three fixed flags and searchInfo, which is "" when the
        // caller passes none.
        request = new Request(headRequest, new CardItemDelete(goodsId, true, false, true, searchInfo));

        NetworkRequest.performAsyncRequest(api.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), (objectAnswer) -> {
            // The lambda captures goodsId so process() can name the item in the monitoring report
            // if the server rejects the deletion.
            process(objectAnswer, goodsId);
        }, (error) -> {
            checkError(error);
            if (listener != null)
                listener.onCartItemDeleteError(error.getLocalizedMessage());
        });
    }

    private void process(UtkonosAnswer objectAnswer,  String goodsId) {
        if (objectAnswer.getRequestResult() == ClientError.NO_ERROR) {
            CartList cartList = (CartList) objectAnswer.getBody(CartList.class);
            final UtkonosApplication app = UtkonosApplication.getApp();
            app.MainFoodboxList = new FoodboxList();
            if (listener != null)
                listener.onCartItemDeleted(cartList);
        } else {
            // Only server-side rejections reach monitoring. The order is monitoring, then the
            // EventBus error event, then the listener.
            ToolsModule.INSTANCE.provideMonitoring().deleteFromCartFailed(goodsId, objectAnswer.error);

            EventBus.getDefault().post(new RequestErrorEvent(objectAnswer));
            if (listener != null)
                listener.onCartItemDeleteError(objectAnswer.error);
        }
    }

    public interface CartItemDeleteListener {
        void onCartItemDeleted(CartList cartList);

        void onCartItemDeleteError(String error);
    }
}
