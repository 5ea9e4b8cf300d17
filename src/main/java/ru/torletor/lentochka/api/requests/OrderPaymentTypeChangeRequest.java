/*
 * Switches an existing order to another payment type under OrderPaymentTypeChange. change builds
 * the body from the order id, the payment type and fixed app-scheme success and cancel URLs.
 * Depending on the type id, it also adds a wallet token or a payment binding id. The inline
 * handler parses an OrderPaymentTypeChangeResult on NO_ERROR and posts a RequestErrorEvent
 * otherwise. Transport errors are logged, passed to checkError and reported with their localized
 * message.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.OrderPaymentTypeChangeResult;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

import timber.log.Timber;

public class OrderPaymentTypeChangeRequest extends BaseRequest {

    public interface OrderPaymentTypeChangeListener {
        void onOrderPaymentTypeChanged(OrderPaymentTypeChangeResult result);
        void onOrderPaymentTypeChangeError(String error);
    }

    private OrderPaymentTypeChangeListener listener;

    public OrderPaymentTypeChangeRequest(OrderPaymentTypeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * payToken and paymentBindingId are each read only for particular type ids, so callers may
     * pass null for the one not used.
     */
    public void change(String orderId, String paymentTypeId, String payToken, String paymentBindingId) {

        setMethodName("OrderPaymentTypeChange");

        final RestAPI restAPI = RestAPIBuilder.buildRetrofitService();

        final JsonObject jo = new JsonObject();
        jo.addProperty("OrderId", orderId);

        jo.addProperty("PaymentSuccessUrl", "lentochka://paymentSuccess");
        jo.addProperty("PaymentCancelUrl", "lentochka://paymentCancel");

        jo.addProperty("PaymentTypeId", paymentTypeId);

        // The same token goes to Samsung Pay or Google Pay depending on the payment type
        switch (paymentTypeId) {
            // Switching on a String calls its hashCode, so a null paymentTypeId throws
            // NullPointerException here. Ids not listed add neither a token nor a binding id.
            case "204":
                jo.addProperty("SamsungPay", payToken);
                break;
            case "210":
                jo.addProperty("GooglePay", payToken);
                break;
            case "302":
                // Only type "302" sends the binding id; for every other id, paymentBindingId is
                // ignored.
                jo.addProperty("PaymentBindingId", paymentBindingId);
                break;
        }

        // Stored in the inherited request field, which is what gets serialized below.
        this.request = new Request(headRequest, jo);

        NetworkRequest.performAsyncSingleRequest(restAPI.get(
                AppUtils.getMobileSegment(),
                this.methodName,
                new Gson().toJson(request)),
                response -> {
                    if (response.getRequestResult() == ClientError.NO_ERROR) {
                        if (listener != null) {
                            // The result is parsed only when a listener is present; with no
                            // listener, a success answer is dropped.
                            final OrderPaymentTypeChangeResult result = response.getBody(OrderPaymentTypeChangeResult.class);
                            listener.onOrderPaymentTypeChanged(result);
                        }
                    } else {
                        EventBus.getDefault().post(new RequestErrorEvent(response));
                        if (listener != null) {
                            listener.onOrderPaymentTypeChangeError(response.error);
                        }
                    }
                },
                error -> {
                    // The error is logged before checkError and the listener run.
                    Timber
                            .e(error, "OrderPaymentTypeChangeRequest error answer");
                    checkError(error);

                    if (listener != null) {
                        listener.onOrderPaymentTypeChangeError(error.getLocalizedMessage());
                    }
                });
    }
}
