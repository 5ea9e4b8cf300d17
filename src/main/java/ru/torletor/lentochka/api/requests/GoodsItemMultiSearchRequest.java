/*
 * Sends free text to the GoodsItemMultiSearch method and returns the parsed MultisearchGoodsList
 * through a listener. get wraps the text in a "Query" body with the inherited headRequest and
 * posts it. process turns the answer into either a loaded list or an error string.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

import com.google.gson.JsonObject;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.MultisearchGoodsList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;

public class GoodsItemMultiSearchRequest extends BaseRequest {
    private GoodsItemMultiSearchListener listener;

    public GoodsItemMultiSearchRequest(GoodsItemMultiSearchListener listener, Context context) {
        this.listener = listener;
    }

    /**
     * Поиск по списку
     */
    public void get(String search_text) {
        setMethodName("GoodsItemMultiSearch");

        RestAPI restAPI = RestAPIBuilder.buildRetrofitService();

        JsonObject body = new JsonObject();
        // The search text goes unchanged under "Query"; nothing here checks it for null or blank.
        body.addProperty("Query", search_text);

        request = new Request(headRequest, body);

        // Uses restAPI.post with the Request object itself instead of a JSON string on
        // restAPI.get.
        NetworkRequest.performAsyncRequest(restAPI.post(AppUtils.getMobileSegment(), methodName, request), answer -> {
            process(answer);
        }, error -> {
            // checkError runs first so the shared handling sees the failure even when no listener
            // is set.
            checkError(error);
            if (listener != null) listener.onGoodsItemMultiSearchError(error.getLocalizedMessage());
        });
    }

    /**
     * On a server error only the listener is told; no RequestErrorEvent is posted, unlike most
     * requests here.
     */
    private void process(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            MultisearchGoodsList body = answer.getBody(MultisearchGoodsList.class);
            if (listener != null) listener.onGoodsItemMultiSearchLoaded(body);
        } else {
            if (listener != null) listener.onGoodsItemMultiSearchError(answer.error);
        }
    }

    public interface GoodsItemMultiSearchListener {
        void onGoodsItemMultiSearchLoaded(MultisearchGoodsList goodsList);
        void onGoodsItemMultiSearchError(String errorMessage);
    }
}
