/*
 * Changes a favorites category's title and parent on the server and hands the category list from
 * the reply to an optional listener. modify sets the method name and puts all three fields into a
 * JSON body. It sends the body with the inherited header through
 * NetworkRequest.performAsyncRequest. process parses the reply body as FavoritesCategoriesList
 * only when the result is NO_ERROR. Otherwise it posts a RequestErrorEvent and reports
 * answer.error. Transport failures go to checkError and then to the listener's error callback.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.FavoritesCategoriesList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class FavoriteCategoryModifyRequest extends BaseRequest {
    private FavoriteCategoryModifyListener listener;
    private Context mContext;

    public FavoriteCategoryModifyRequest(FavoriteCategoryModifyListener listener, Context context) {
        this.listener = listener;
        this.mContext = context;
    }

    /**
     * Unlike FavoriteCategoryAddRequest, the parent id comes from the caller, so this call can
     * also re-parent a category; all three values are always sent, so the caller must pass the
     * current title when only moving it.
     */
    public void modify(int id, int parentId, String title) {
        setMethodName("FavoriteCategoryModify");
        JsonObject body = new JsonObject();
        body.addProperty("Id", id);
        body.addProperty("Title", title);
        body.addProperty("ParentId", parentId);

        RestAPI service = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, body);
        NetworkRequest.performAsyncRequest(service.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                answer -> process(answer),
                e -> {
                    checkError(e);
                    if (listener != null)
                        listener.onFavoriteCategoryModifyError(e.getLocalizedMessage());
                });
    }


    private void process(UtkonosAnswer answer) {
        // Any result other than NO_ERROR is treated as failure, even if a body is present.
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            FavoritesCategoriesList fcat;
            // The reply body is read as the full categories list, letting the listener replace its
            // data without a separate fetch.
            fcat = answer.getBody(FavoritesCategoriesList.class);
            if (listener != null)
                listener.onFavoriteCategoryModified(fcat);
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null)
                listener.onFavoriteCategoryModifyError(answer.error);
        }
    }


    public interface FavoriteCategoryModifyListener {
        void onFavoriteCategoryModified(FavoritesCategoriesList fcat);

        void onFavoriteCategoryModifyError(String error);
    }

}
