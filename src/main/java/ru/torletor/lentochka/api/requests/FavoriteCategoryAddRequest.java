/*
 * Creates a new favorites category under the application's main favorite category and reports the
 * server's reply to an optional listener. add builds a JSON body and wraps it with the inherited
 * header into a Request. It sends the Gson-serialized request through
 * NetworkRequest.performAsyncRequest. A reply that arrives goes to process, which splits
 * server-reported errors from success. A transport failure is passed to the inherited checkError
 * and then to the listener as its localized message.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.FavoritesCategoriesList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class FavoriteCategoryAddRequest extends BaseRequest {
    private FavoriteCategoryAddListener listener;
    private Context mContext;


    public FavoriteCategoryAddRequest(FavoriteCategoryAddListener listener, Context context) {
        this.listener = listener;
        this.mContext = context;
    }

    public void add(String Title) {
        // The method name is set first because methodName is read when the call is built below.
        setMethodName("FavoriteCategoryAdd");
        JsonObject body = new JsonObject();
        body.addProperty("Title", Title);
        // The parent is always MainFavoriteCategory, so that category must already be loaded on
        // the application before add is called; nested placement under other categories is not
        // possible through this request.
        body.addProperty("ParentId", UtkonosApplication.getApp().MainFavoriteCategory.Id);

        RestAPI service = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, body);
        NetworkRequest.performAsyncRequest(service.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                answer -> process(answer),
                e -> {
                    checkError(e);
                    if (listener != null)
                        listener.onFavoriteCategoryAddError(e.getLocalizedMessage());
                });

    }

    private void process(UtkonosAnswer answer) {
        // A reply can arrive yet carry an error code; only NO_ERROR counts as success, and then
        // the body is parsed as the updated category list.
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            FavoritesCategoriesList fcat;
            fcat = answer.getBody(FavoritesCategoriesList.class);
            if (listener != null)
                listener.onFavoriteCategoryAddComplete(fcat);
        } else {
            // Server-side errors are posted on the default EventBus so app-wide subscribers see
            // them, independent of whether a listener was given.
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null)
                listener.onFavoriteCategoryAddError(answer.error);
        }
    }


    public interface FavoriteCategoryAddListener {
        void onFavoriteCategoryAddComplete(FavoritesCategoriesList fcat);

        void onFavoriteCategoryAddError(String error);
    }

}
