/*
 * Sends the voucher delivery flags for a master order (e-mail, SMS and no paper check) as a
 * one-way CashvoucherSet call with no listener.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class CartVoucherSetRequest extends BaseRequest {
    public CartVoucherSetRequest(Context context) {
    }

    /**
     * Nothing is reported back to the caller. A server error is only posted to the EventBus, and a
     * transport failure only passes to checkError.
     */
    public void set(String masterOrderId, boolean voucherEmail, boolean voucherSms, boolean voucherNotGetPaperCheck) {
        RestAPI retrofitAPI = RestAPIBuilder.buildRetrofitService();
        setMethodName("CashvoucherSet");
        JsonObject body = new JsonObject();
        body.addProperty("MasterOrderId", masterOrderId);
        // The three booleans are sent as JSON booleans under their own keys, next to
        // MasterOrderId.
        body.addProperty("VoucherEmail", voucherEmail);
        body.addProperty("VoucherSms", voucherSms);
        body.addProperty("VoucherNotGetPaperCheck", voucherNotGetPaperCheck);

        request = new Request(headRequest, body);

        NetworkRequest.performAsyncRequest(retrofitAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), answer -> {
            if (answer.getRequestResult() != ClientError.NO_ERROR) {
                EventBus.getDefault().post(new RequestErrorEvent(answer));
            }
        }, throwable -> {
            checkError(throwable);
        });
    }
}
