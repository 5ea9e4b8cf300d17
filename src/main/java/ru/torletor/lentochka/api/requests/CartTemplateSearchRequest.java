/*
 * Loads the user's cart templates and, when asked, the goods they contain, using one call or two
 * chained asynchronous calls. get sends a CartTemplateSearch lookup. process parses the answer
 * into the cartTemplateList field. When includeGoodsInfo is non-empty, it joins the templates'
 * goods ids and starts a GoodsItemSearchRequest with this object as its listener. The goods answer
 * is copied into the stored list before the outer listener is told the search is complete, so that
 * field is the state the two steps share. Errors from either call end in
 * onCartTemplateSearchError.
 */
package ru.torletor.lentochka.api.requests;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.CartTemplateItem;
import ru.torletor.lentochka.api.body.CartTemplateList;
import ru.torletor.lentochka.api.body.GoodsItemList;
import ru.torletor.lentochka.api.body.request.CardTemplateLookup;
import ru.torletor.lentochka.api.body.request.GoodsItemSearch;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;
import ru.torletor.lentochka.view.SortingState;

public class CartTemplateSearchRequest extends BaseRequest implements GoodsItemSearchRequest.GoodsItemSearchListener {
    private CartTemplateSearchListener listener;
    /**
     * Holds the parsed templates between the template answer and the goods answer. process fills
     * it in and onGoodsItemLoaded completes it.
     */
    private CartTemplateList cartTemplateList;

    public CartTemplateSearchRequest(CartTemplateSearchListener listener) {
        this.listener = listener;
    }

    /**
     * An empty string means no goods are loaded, so the template list is reported as soon as it
     * arrives.
     */
    public void get() {
        get("");
    }

    public void get(String includeGoodsInfo) {
        setMethodName("CartTemplateSearch");
        // The second flag is true only when includeGoodsInfo is neither null nor empty, since
        // TextUtils.isEmpty treats both as empty.
        CardTemplateLookup lookup = new CardTemplateLookup(includeGoodsInfo, !TextUtils.isEmpty(includeGoodsInfo), false);

        RestAPI retrofitAPI = RestAPIBuilder.buildRetrofitService();

        request = new Request(headRequest, lookup);

        NetworkRequest.performAsyncRequest(retrofitAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), answer -> {
            process(answer, includeGoodsInfo);
        }, throwable -> {
            checkError(throwable);

            if (listener != null) {
                listener.onCartTemplateSearchError(throwable.getLocalizedMessage());
            }
        });
    }

    private void process(UtkonosAnswer answer, String includeGoodsInfo) {
        // PENDING is accepted along with NO_ERROR, so a pending answer is still parsed as a
        // template list.
        if (answer.getRequestResult() != ClientError.NO_ERROR
                && answer.getRequestResult() != ClientError.PENDING) {

            EventBus.getDefault().post(new RequestErrorEvent(answer));

            if (listener != null) {
                listener.onCartTemplateSearchError(answer.error);
            }
        } else {
            cartTemplateList = (CartTemplateList) answer.getBody(CartTemplateList.class);

            if (!TextUtils.isEmpty(includeGoodsInfo)) {
                String goodsIdsToLoad = getGoodsIdsFromTemplate(cartTemplateList);
                getGoodsFromTemplate(goodsIdsToLoad);
            } else {
                if (listener != null) {
                    listener.onCartTemplateSearchComplete(cartTemplateList);
                }
            }
        }
    }

    /**
     * Builds a comma-separated id list. Items with ids 12 and 34 give "12,34", and an empty item
     * list gives an empty string.
     */
    private String getGoodsIdsFromTemplate(CartTemplateList cartTemplateList) {
        String goodsIds = "";
        for (CartTemplateItem item : cartTemplateList.CartTemplateItemList) {
            if (!TextUtils.isEmpty(goodsIds)) {
                goodsIds += ",";
            }

            goodsIds += item.GoodsItemId;
        }

        return goodsIds;
    }

    private void getGoodsFromTemplate(String goodsIdsToLoad) {
        GoodsItemSearch search = GoodsItemSearch.newBuilder()
                .forIds(goodsIdsToLoad)
                .withSortingState(new SortingState())
                .withIgnoreStock(true)
                .build();

        // This object is the goods search listener, so the answer comes back to onGoodsItemLoaded
        // or onGoodsItemSearchError.
        GoodsItemSearchRequest request = new GoodsItemSearchRequest(this);
        request.get(search);
    }

    @Override
    public void onGoodsItemLoaded(GoodsItemList goodsItemList, int moreCount) {
        // Only the goods list is copied; moreCount is not used.
        cartTemplateList.GoodsItemList = goodsItemList.GoodsItemList;

        if (listener != null) {
            listener.onCartTemplateSearchComplete(cartTemplateList);
        }
    }

    @Override
    public void onGoodsItemSearchError(String errorMessage) {
        if (listener != null) {
            listener.onCartTemplateSearchError(errorMessage);
        }
    }

    public interface CartTemplateSearchListener {
        void onCartTemplateSearchComplete(CartTemplateList cartTemplateList);

        void onCartTemplateSearchError(String errorMessage);
    }
}
