/*
 * Fetches an order under OrderLookup, merges its order lines into the matching goods entries and
 * then publishes the result. The get overloads fill in defaults, and the five-argument form builds
 * the OrderLookup body. On NO_ERROR, process parses the OrderList and copies quantity and price
 * from the first order's items onto goods with the same Id. It then posts an OrderLookupEvent and
 * calls the listener. Errors post a RequestErrorEvent or go through checkError, then reach
 * onOrderLookupError.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.body.Order;
import ru.torletor.lentochka.api.body.OrderList;
import ru.torletor.lentochka.api.body.request.OrderLookup;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.OrderLookupEvent;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class OrderLookupRequest extends BaseRequest {

    public interface OrderLookupListener {
        void onOrderLookupLoaded(OrderList orderList);
        void onOrderLookupError(String error);
    }

    private OrderLookupListener listener;

    public OrderLookupRequest(OrderLookupListener listener) {
        this.listener = listener;
    }

    /**
     * Defaults are no order id, no items and location detection on.
     */
    public void get() {
        get(null, false, true);
    }

    /**
     * This form leaves promo and offer descriptions off.
     */
    public void get(String orderId, boolean withItems, boolean detectLocation) {
        get(orderId, withItems, detectLocation, false, false);
    }

    public void get(String orderId, boolean withItems, boolean detectLocation, boolean withPromoDescription, boolean withOfferDescription) {

        setMethodName("OrderLookup");

        final RestAPI restAPI = RestAPIBuilder.buildRetrofitService();

        // withItems fills two of the OrderLookup flags at once; the other fixed flags are passed
        // as literal values.
        this.request = new Request(headRequest, new OrderLookup(orderId, false, true,
                false, withItems, withItems, false, detectLocation, withPromoDescription, withOfferDescription));

        NetworkRequest.performAsyncRequest(restAPI.get(
                AppUtils.getMobileSegment(),
                this.methodName, new Gson().toJson(request)),
                response -> {
                    if (response.getRequestResult() == ClientError.NO_ERROR) {
                        // withItems is passed on to process, which does not read it.
                        process(response, withItems);
                    } else {
                        EventBus.getDefault().post(new RequestErrorEvent(response));
                        if (listener != null) {
                            listener.onOrderLookupError(response.error);
                        }
                    }
                },
                error -> {
                    checkError(error);

                    if (listener != null) {
                        listener.onOrderLookupError(error.getLocalizedMessage());
                    }
                });
    }

    /**
     * Public, so an answer obtained elsewhere can go through the same merge and publishing. If the
     * OrderList is empty, nothing is posted and neither listener callback fires.
     */
    public void process(UtkonosAnswer answer, boolean withItems) {
        final OrderList orderList = answer.getBody(OrderList.class);

        if (!orderList.OrderList.isEmpty()) {
            final Order order = orderList.OrderList.get(0);

            // Only the first order is merged. For each of its items, every goods entry with an
            // equal Id is updated, so duplicate goods all receive the values. Example: an item
            // with Id "A", Quantity 3 and Price 59.9 sets goods "A" to InCartCount 3 and Price
            // "59.9".
            for (Order.OrderItem orderItem : order.OrderItemList) {
                for (GoodsItem goodsItem : orderList.GoodsItemList) {
                    if (goodsItem.Id.equals(orderItem.Id)) {
                        goodsItem.InCartCount = (int) orderItem.Quantity;
                        goodsItem.Price = String.valueOf(orderItem.Price);
                    }
                }
            }

            EventBus.getDefault().post(new OrderLookupEvent(orderList));

            if (listener != null) {
                listener.onOrderLookupLoaded(orderList);
            }
        }
    }
}
