/*
 * Loads the user's preordered goods from the server's PreorderGoods method and gives the item list
 * to an optional listener. get sends a header-only request, with a null body, asynchronously
 * through NetworkRequest. process parses a successful answer as PreorderGoodsList and forwards its
 * GoodsItemList. Server-side errors go to the default EventBus as a RequestErrorEvent and then to
 * the listener. The listener type is named RecipeListener even though its callbacks concern
 * preorder goods.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.body.PreorderGoodsList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class PreorderGoodsRequest extends BaseRequest {

    /**
     * Optional; every callback checks for null first.
     */
    private RecipeListener listener;
    private Context mContext;

    public PreorderGoodsRequest(RecipeListener listener, Context context) {
        this.listener = listener;
        mContext = context;
    }


    public void get() {
        setMethodName("PreorderGoods");
        RestAPI utkonosAPI = RestAPIBuilder.buildRetrofitService();
        // No filter or paging is sent, so the body is null and only the header is serialized.
        request = new Request(headRequest, null);

        NetworkRequest.performAsyncRequest(utkonosAPI.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                this::process, (throwable) -> {
                    // checkError runs first, then the listener receives the localized message,
                    // which may be null.
                    checkError(throwable);
                    if (listener != null) {
                        listener.onPreorderGoodsLoadError(throwable.getLocalizedMessage());
                    }
                });

    }

    private void process(UtkonosAnswer answer) {

        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            // The body is parsed before the listener check, but the result is only dereferenced
            // inside it.
            PreorderGoodsList preorderGoodsList = (PreorderGoodsList) answer.getBody(PreorderGoodsList.class);
            if (listener != null) {
                // The listener receives the inner GoodsItemList field, not the PreorderGoodsList
                // wrapper.
                listener.onPreorderGoodsLoaded(preorderGoodsList.GoodsItemList);
            }
        } else {
            // Any result other than NO_ERROR lands here, and the event goes out even without a
            // listener.
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) {
                listener.onPreorderGoodsLoadError(answer.error);
            }
        }

    }

    public interface RecipeListener {
        void onPreorderGoodsLoaded(ArrayList<GoodsItem> goodsList);

        void onPreorderGoodsLoadError(String error);
    }
}
