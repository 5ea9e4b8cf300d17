/*
 * Adds a goods item to the scan history by sending its Id to the backend "ScanHistoryAdd" method;
 * ScanHistorySearchRequest reads that history back. add() builds the body from goodsItem.Id alone
 * and reports success or failure to an optional listener. Error answers are also posted on the
 * default EventBus.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class SearchGoodsHistoryAddRequest extends BaseRequest {
    public interface SearchGoodsHistoryAddListener {
        void onHistoryGoodsAdded();
        void onHistoryGoodsAddError(String message);
    }

    private SearchGoodsHistoryAddListener listener;

    public SearchGoodsHistoryAddRequest(SearchGoodsHistoryAddListener listener) {
        this.listener = listener;
    }

    /**
     * goodsItem must be non-null, since its Id is read before anything is sent.
     */
    public void add(GoodsItem goodsItem) {
        setMethodName("ScanHistoryAdd");

        RestAPI api = RestAPIBuilder.buildRetrofitService();
        JsonObject object = new JsonObject();
        object.addProperty("GoodsItemId", goodsItem.Id);

        request = new Request(headRequest, object);

        NetworkRequest.performAsyncRequest(
                api.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                answer -> {
                    // Success needs only a NO_ERROR result; the answer body is not read.
                    if (answer.getRequestResult() == ClientError.NO_ERROR) {
                        if (listener != null) {
                            listener.onHistoryGoodsAdded();
                        }
                    } else {
                        // The event is posted before the listener hears of the error.
                        EventBus.getDefault().post(new RequestErrorEvent(answer));
                        if (listener != null) {
                            listener.onHistoryGoodsAddError(answer.error);
                        }
                    }
                }, throwable -> {
                    // Transport failures go through checkError first and post no event.
                    this.checkError(throwable);
                    if (listener != null) {
                        listener.onHistoryGoodsAddError(throwable.getLocalizedMessage());
                    }
                });
    }
}
