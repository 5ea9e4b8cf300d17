/*
 * Removes a goods item from a favorites category on the server and reports the outcome to an
 * optional listener. delete builds the body and sends it through
 * NetworkRequest.performAsyncRequest with the inherited header. process forwards success only for
 * NO_ERROR. Any other result posts a RequestErrorEvent and passes answer.error on. Chained
 * operations depend on the delete completing first: FavoriteItemMoveRequest and
 * FavoriteItemModifyRequest start their follow-up add from this class's completion callback.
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

public class FavoriteItemDeleteRequest extends BaseRequest {
    private FavoriteItemDeleteListener listener;

    public FavoriteItemDeleteRequest(FavoriteItemDeleteListener listener) {
        this.listener = listener;
    }

    public void delete(int catId, String goodsId) {
        setMethodName("FavoriteItemDelete");
        JsonObject body = new JsonObject();
        // The category id goes under the key "Id" here, while FavoriteItemAddRequest sends it as
        // "FavoriteCategoryId".
        body.addProperty("Id", catId);
        body.addProperty("GoodsItemId", goodsId);

        RestAPI service = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, body);
        NetworkRequest.performAsyncRequest(service.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                answer -> process(answer),
                e -> {
                    // Network failures are routed through checkError before the listener receives
                    // the localized message.
                    checkError(e);
                    if (listener != null)
                        listener.onFavoriteItemDeleteError(e.getLocalizedMessage());
                });


    }

    private void process(UtkonosAnswer answer) {
        // Callers chaining an add after this delete rely on this callback firing only on NO_ERROR.
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            if (listener != null)
                listener.onFavoriteItemDeleteComplete();
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null)
                listener.onFavoriteItemDeleteError(answer.error);
        }
    }

    public interface FavoriteItemDeleteListener {
        void onFavoriteItemDeleteComplete();

        void onFavoriteItemDeleteError(String error);
    }

}
