/*
 * Builds the list of goods the user has scanned in two backend round trips. get() calls
 * "ScanHistorySearch", and process() turns the returned ScanHistoryItemList into a comma-separated
 * id string. It then starts a GoodsItemSearchRequest with this object as its listener. The goods
 * list from that second call is forwarded unchanged to onScanHistorySearchComplete, and errors
 * from either stage land in onScanHistorySearchError. An empty history skips the second call and
 * completes with a new, empty GoodsItemList.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.GoodsItemList;
import ru.torletor.lentochka.api.body.ScanHistoryItemList;
import ru.torletor.lentochka.api.body.request.GoodsItemSearch;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;
import ru.torletor.lentochka.view.SortingState;

public class ScanHistorySearchRequest extends BaseRequest
        implements GoodsItemSearchRequest.GoodsItemSearchListener {
    public interface ScanHistorySearchListener {
        void onScanHistorySearchComplete(GoodsItemList goodsItemList);

        void onScanHistorySearchError(String message);
    }

    /**
     * May be null; each callback below checks it.
     */
    private ScanHistorySearchListener listener;
    private Context mContext;

    public ScanHistorySearchRequest(ScanHistorySearchListener listener, Context context) {
        this.listener = listener;
        this.mContext = context;
    }

    public void get() {
        setMethodName("ScanHistorySearch");
        RestAPI api = RestAPIBuilder.buildRetrofitService();

        JsonObject object = new JsonObject();
        JsonObject ret = new JsonObject();
        ret.addProperty("GoodsItem", "true");
        object.add("Return", ret);

        request = new Request(headRequest, new JsonObject());
        NetworkRequest.performAsyncRequest(
                api.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                answer -> this.process(answer), throwable -> {
                    // checkError runs before the listener hears of the failure.
                    this.checkError(throwable);
                    if (listener != null) {
                        listener.onScanHistorySearchError(throwable.getLocalizedMessage());
                    }
                });
    }

    private void process(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            ScanHistoryItemList scanItemList = answer.getBody(ScanHistoryItemList.class);
            // Completing here keeps the second request from being sent with an empty id string.
            if (scanItemList.ScanHistoryItemList.isEmpty()) {
                if (listener != null) {
                    listener.onScanHistorySearchComplete(new GoodsItemList());
                }
                return;
            }

            // list's toString "[a, b]" turned into "a,b"
            String ids = scanItemList.ScanHistoryItemList.toString();
            // replaceAll strips every space, including any inside an element's own text, not just
            // the ones after the commas.
            ids = ids.replaceAll(" ", "");
            ids = ids.replace("[", "");
            ids = ids.replace("]", "");
            // The second search asks for each goods item's description, category list and URL.
            GoodsItemSearch.Return goodsItemReturn = GoodsItemSearch.Return
                    .newBuilder()
                    .withDescription(true)
                    .withGoodsCategoryList(true)
                    .withUrl(true)
                    .build();
            // Count 128 from offset 0, sent as one request with no further paging here, with a
            // default SortingState and the ignore-stock flag set.
            GoodsItemSearch goodsItemSearch = GoodsItemSearch.newBuilder()
                    .forIds(ids)
                    .withCount(128)
                    .withOffset(0)
                    .withSortingState(new SortingState())
                    .withReturn(goodsItemReturn)
                    .withIgnoreStock(true)
                    .build();
            // The result comes back asynchronously through onGoodsItemLoaded or
            // onGoodsItemSearchError below.
            new GoodsItemSearchRequest(this).get(goodsItemSearch);
        } else {
            // An error answer from the first stage is posted on the default EventBus before the
            // listener is told.
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) {
                listener.onScanHistorySearchError(answer.error);
            }
        }
    }

    /**
     * Second-stage success: categoryId is not used, and the list is relayed as the scan history
     * result.
     */
    @Override
    public void onGoodsItemLoaded(GoodsItemList goodsItemList, int categoryId) {
        if (listener != null) {
            listener.onScanHistorySearchComplete(goodsItemList);
        }
    }

    /**
     * Second-stage failures use the same error callback as first-stage ones, so the listener
     * cannot tell which stage failed.
     */
    @Override
    public void onGoodsItemSearchError(String message) {
        if (listener != null) {
            listener.onScanHistorySearchError(message);
        }
    }
}
