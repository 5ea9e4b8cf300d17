/*
 * Asks the GoodsItemCarousel method for the carousel goods of one item and passes the raw
 * UtkonosAnswer on, leaving parsing to the listener. The item id is wrapped in a small JSON body,
 * joined to the inherited headRequest and sent as a JSON string through restAPI.get.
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

public class GoodsItemCarouselRequest extends BaseRequest {
    public interface GoodsItemCarouselListener {
        void onGoodsItemCarouselLoaded(UtkonosAnswer answer);
        void onGoodsItemCarouselError(String errorMessage);
    }
    /**
     * May be null; when it is, the whole answer is ignored, including the EventBus error post.
     */
    private GoodsItemCarouselListener listener;

    public GoodsItemCarouselRequest(GoodsItemCarouselListener listener) {
        this.listener = listener;
    }

    /**
     * получаем товары из блока Карусели
     */
    public void getGoodItemSimilarGoods(String goods_id) {
        setMethodName("GoodsItemCarousel");

        RestAPI restAPI = RestAPIBuilder.buildRetrofitService();
        JsonObject body = new JsonObject();
        // The goods id is sent as-is under "ItemId".
        body.addProperty("ItemId", goods_id);

        request = new Request(headRequest, body);

        NetworkRequest.performAsyncRequest(restAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)), answer -> {
            // The result check and the RequestErrorEvent post sit inside this null check, so no
            // event is posted without a listener.
            if (listener != null) {
                if (answer.getRequestResult() == ClientError.NO_ERROR) {
                    listener.onGoodsItemCarouselLoaded(answer);
                } else {
                    EventBus.getDefault().post(new RequestErrorEvent(answer));
                    listener.onGoodsItemCarouselError(answer.error);
                }
            }
        }, error -> {
            // Transport failures skip checkError here and report getMessage rather than the
            // localized message the other requests use.
            if (listener != null) listener.onGoodsItemCarouselError(error.getMessage());
        });
    }
}
