/*
 * Sets a product's cart quantity from GoodsItem.InCartCount. A count of zero is delegated to
 * CartItemDeleteRequest, whose callbacks are mapped onto this listener, so callers receive
 * onCartItemModified or onCartItemModifyError either way. Any other count is sent as a
 * "CartItemModify" call through sendRequest. process() treats a NO_ERROR answer as success only
 * when the first cart carries no notice with a non-empty description. goodsId and searchId live in
 * fields between modify() and the callbacks, so a second modify() on the same instance before the
 * first answer replaces the id used in monitoring reports.
 */
package ru.torletor.lentochka.api.requests;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.Cart;
import ru.torletor.lentochka.api.body.CartList;
import ru.torletor.lentochka.api.body.CartNotices;
import ru.torletor.lentochka.api.body.FoodboxList;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.body.request.CartItemModify;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.CustomErrorEvent;
import ru.torletor.lentochka.events.RequestErrorEvent;
import ru.torletor.tools.ToolsModule;

public class CartItemModifyRequest extends BaseRequest {

    private CartItemModifyListener listener;
    /**
     * Set by modify() and read by process() and by the delete callback to label monitoring
     * reports.
     */
    private String goodsId;
    private String searchId;

    public CartItemModifyRequest(CartItemModifyListener listener) {
        this.listener = listener;
    }

    public void modify(GoodsItem goodsItem) {
        this.modify(goodsItem, "");
    }

    public void modify(GoodsItem goodsItem, String searchId) {
        this.goodsId = goodsItem.Id;
        this.searchId = searchId;

        // Any non-zero count, negative included, takes the modify branch. For example, InCartCount
        // 3 sends CartItemModify with count 3, while 0 sends CartItemDelete.
        int count = goodsItem.InCartCount;
        // A zero count removes the item from the cart instead of modifying it
        if (count == 0) {
            CartItemDeleteRequest cartItemDeleteRequest = new CartItemDeleteRequest(new CartItemDeleteRequest.CartItemDeleteListener() {
                @Override
                public void onCartItemDeleted(CartList cartList) {
                    if (listener != null)
                        listener.onCartItemModified(cartList);
                }

                @Override
                public void onCartItemDeleteError(String error) {
                    // A delete failure is reported to monitoring as a cart deletion, yet it
                    // reaches this listener as a modify error.
                    ToolsModule.INSTANCE.provideMonitoring().deleteFromCartFailed(goodsId, error);
                    if (listener != null)
                        listener.onCartItemModifyError(error);
                }
            });
            // No setMethodName call is needed on this path, because the delete request sets its
            // own method name on its own instance.
            cartItemDeleteRequest.delete(goodsId, this.searchId);
        } else {
            setMethodName("CartItemModify");

            // The payload carries the item id, the requested count, three fixed flags and
            // searchId.
            CartItemModify cartItemModify = new CartItemModify(goodsItem.Id, goodsItem.InCartCount, true, false, true, searchId);
            request = new Request(headRequest, cartItemModify);
            sendRequest(request);
        }
    }

    private void sendRequest(Request request) {
        // Sets the name itself, so the call does not depend on the caller having set it.
        setMethodName("CartItemModify");

        NetworkRequest.performAsyncRequest(RestAPIBuilder.buildRetrofitService()
                        .get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                (resultAnswer) -> process(resultAnswer), (error) -> {
                    checkError(error);
                    if (listener != null) {
                        listener.onCartItemModifyError(error.getLocalizedMessage());
                    }
                });
    }

    private void process(UtkonosAnswer resultAnswer) {
        if (resultAnswer.getRequestResult() == ClientError.NO_ERROR) {
            CartList cartList = (CartList) resultAnswer.getBody(CartList.class);
            final UtkonosApplication app = UtkonosApplication.getApp();
            app.MainFoodboxList = new FoodboxList();

            // Only the first cart is inspected. A null or empty CartList skips the notice check
            // and counts as success.
            if (cartList.CartList != null && cartList.CartList.size() > 0) {
                Cart cart = cartList.CartList.get(0);

                // The first cart notice with a description is reported as a modify error
                if (cart.CartNotices != null && cart.CartNotices.CartNoticeList != null && cart.CartNotices.CartNoticeList.size() > 0) {
                    for (CartNotices.CartNoticeList notice : cartList.CartList.get(0).CartNotices.CartNoticeList) {
                        if (!TextUtils.isEmpty(notice.Description)) {
                            // The EventBus event carries the bare description under STATUS_ERROR,
                            // while the listener gets the longer formatted string built below.
                            EventBus.getDefault().post(new CustomErrorEvent(ClientError.STATUS_ERROR, notice.Description));

                            ToolsModule.INSTANCE.provideMonitoring().cartItemModifyFailed(goodsId, notice.Description);

                            if (listener != null) {
                                // For a notice with Id 7, Class "Limit" and Description "Too
                                // many", the listener receives "Id: 7 Class: Limit Description:
                                // Too many".
                                String error = "Id: " + notice.Id + " Class: " + notice.Class + " Description: " + notice.Description;
                                listener.onCartItemModifyError(error);
                            }
                            // Returning here skips onCartItemModified, so the shared foodbox list
                            // has already been reset but the caller sees only the error. Notices
                            // with empty descriptions are passed over by the loop.
                            return;
                        }
                    }
                }
            }

            // Reached for NO_ERROR when no notice had a description.
            if (listener != null)
                listener.onCartItemModified(cartList);
        } else {
            // On a server error the order is the EventBus event, then monitoring with goodsId,
            // then the listener.
            EventBus.getDefault().post(new RequestErrorEvent(resultAnswer));

            ToolsModule.INSTANCE.provideMonitoring().cartItemModifyFailed(goodsId, resultAnswer.error);

            if (listener != null)
                listener.onCartItemModifyError(resultAnswer.error);
        }
    }

    public interface CartItemModifyListener {
        void onCartItemModified(CartList cartList);

        void onCartItemModifyError(String error);
    }
}
