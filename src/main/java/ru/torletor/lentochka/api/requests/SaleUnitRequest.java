/*
 * Loads the sale unit reference list through the backend "ReferenceLookup" method with Name "Unit"
 * and caches it application-wide. process() copies each item of the first returned reference list
 * into UtkonosApplication's saleUnits, keyed by the item's Id. Only after that does it call
 * onSaleUnitLoaded, so the listener can read the cache from that callback. Error answers are
 * posted as a RequestErrorEvent and reported to the listener.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.SaleUnit;
import ru.torletor.lentochka.api.body.SaleUnitList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class SaleUnitRequest extends BaseRequest {
    private SaleUnitListener listener;

    public interface SaleUnitListener {
        void onSaleUnitLoaded();

        void onSaleUnitError(String error);
    }

    public SaleUnitRequest(SaleUnitListener listener, Context context) {
        this.listener = listener;
    }

    public void get() {
        setMethodName("ReferenceLookup");
        RestAPI api = RestAPIBuilder.buildRetrofitService();

        JsonObject body = new JsonObject();
        body.addProperty("Name", "Unit");
        request = new Request(headRequest, body);
        NetworkRequest.performAsyncRequest(
                api.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                answer -> SaleUnitRequest.this.process(answer), throwable -> {
                    // Transport failures reach only the listener; checkError is not called on this
                    // path.
                    if (listener != null) {
                        listener.onSaleUnitError(throwable.getLocalizedMessage());
                    }
                });
    }

    private void process(UtkonosAnswer utkonosAnswer) {
        // checkSession sees every answer before the result code is checked.
        this.checkSession(utkonosAnswer);
        if (utkonosAnswer.getRequestResult() == ClientError.NO_ERROR) {
            SaleUnitList saleUnitList = utkonosAnswer.getBody(SaleUnitList.class);

            // Only ReferenceList element 0 is read, so a successful answer must contain at least
            // one reference list. The cache is not cleared first, and put makes an item with an
            // already cached Id replace the old entry.
            for (SaleUnit saleUnit : saleUnitList.ReferenceList.get(0).Items) {
                UtkonosApplication.getApp().saleUnits.put(saleUnit.Id, saleUnit);
            }
            // Called after the loop, so every item is already in saleUnits.
            if (listener != null) {
                listener.onSaleUnitLoaded();
            }
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(utkonosAnswer));
            if (listener != null) {
                listener.onSaleUnitError(utkonosAnswer.error);
            }
        }
    }
}
