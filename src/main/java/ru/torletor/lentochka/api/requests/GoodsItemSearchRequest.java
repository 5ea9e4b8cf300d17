/*
 * Runs a goods search from a GoodsItemSearch description and returns the parsed GoodsItemList
 * together with the caller's request id. get switches on preorders, takes the JSON form once, and
 * posts it. process reuses that same JSON to log empty results through the inherited monitoring
 * before telling the listener.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.JsonObject;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.GoodsItemList;
import ru.torletor.lentochka.api.body.request.GoodsItemSearch;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;

public class GoodsItemSearchRequest extends BaseRequest {
    private GoodsItemSearchListener listener;
    /**
     * Returned unchanged with every loaded result, so one listener serving several instances can
     * tell the answers apart; it is 0 when built without an id.
     */
    private int request_id;

    public GoodsItemSearchRequest(GoodsItemSearchListener listener) {
        this.listener = listener;
        request_id = 0;
    }

    public GoodsItemSearchRequest(GoodsItemSearchListener listener, int id) {
        this.listener = listener;
        request_id = id;
    }

    public void get(GoodsItemSearch search) {
        setMethodName("GoodsItemSearch");
        // This changes the caller's GoodsItemSearch object itself, so the flag is still set if
        // that object is used again.
        search.setIncludePreorder("1"); // включаем режим предзаказов

        RestAPI restAPI = RestAPIBuilder.buildRetrofitService();
        // Kept final so the success lambda can hand process the exact JSON that was sent.
        final JsonObject jSearch = search.getJsonObject();
        request = new Request(headRequest, jSearch);

        NetworkRequest.performAsyncRequest(restAPI.post(AppUtils.getMobileSegment(), methodName, request), answer -> {
            process(answer, jSearch);
        }, error -> {
            checkError(error);
            if (listener != null) listener.onGoodsItemSearchError(error.getLocalizedMessage());
        });
    }

    private void process(UtkonosAnswer answer, JsonObject search) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            GoodsItemList body = answer.getBody(GoodsItemList.class);
            // Runs before the empty check and before the listener sees the list, so the listener
            // always gets the filters already filled.
            body.initFilter(); // заполнение списка фильтров
			// Both a null and an empty list count as empty; the listener still gets the body, with
			// a null list in the first case.
			if (body.GoodsItemList == null || body.GoodsItemList.isEmpty()) {
                monitoring.emptySearch(search); // логируем пустой результат поиска
            }

            if (listener != null) {
                listener.onGoodsItemLoaded(body, request_id);
            }
        } else {
            // Server errors go only to the listener here; nothing is posted on the EventBus.
            if (listener != null)
                listener.onGoodsItemSearchError(answer.error);
        }
    }

    public interface GoodsItemSearchListener {
        void onGoodsItemLoaded(GoodsItemList goodsList, int requestId);

        void onGoodsItemSearchError(String errorMessage);
    }
}
