/*
 * Adds a goods item to a favorites category on the server and signals completion or failure to an
 * optional listener. add sets the "FavoriteItemAdd" method name, builds the body from the category
 * id and the item id, and sends it asynchronously. process reports success only for NO_ERROR.
 * Otherwise it posts a RequestErrorEvent before forwarding the error text.
 * FavoriteItemModifyRequest and FavoriteItemMoveRequest use this class as a building block and act
 * as its listener.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class FavoriteItemAddRequest extends BaseRequest {
    private FavoriteItemAddListener listener;

    public FavoriteItemAddRequest(FavoriteItemAddListener listener) {
        this.listener = listener;
    }

    public void add(int catId, String goodsItemId) {
        setMethodName("FavoriteItemAdd");
        JsonObject body = new JsonObject();
        // The category id is sent as given, including 0; FavoriteItemModifyRequest calls this with
        // 0 for items that are not yet in a category.
        body.addProperty("FavoriteCategoryId", catId);
        body.addProperty("GoodsItemId", goodsItemId);


        RestAPI service = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, body);
        NetworkRequest.performAsyncRequest(service.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                answer -> process(answer),
                e -> {
                    // Transport errors reach checkError first, then the listener gets the
                    // exception's localized message rather than a server error string.
                    checkError(e);
                    if (listener != null)
                        listener.onFavoriteItemAddError(e.getLocalizedMessage());
                });


    }

    private void process(UtkonosAnswer answer) {
        // Success returns nothing to the listener, so callers keep their own record of what was
        // added.
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            if (listener != null)
                listener.onFavoriteItemAddComplete();
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null)
                listener.onFavoriteItemAddError(answer.error);
        }
    }

    public interface FavoriteItemAddListener {
        void onFavoriteItemAddComplete();

        void onFavoriteItemAddError(String error);
    }


}
