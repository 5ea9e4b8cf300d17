/*
 * Deletes a favorites category by id on the server and tells an optional listener whether it
 * succeeded. delete sets the method name, builds a body holding only the category id and sends it
 * asynchronously. process treats only ClientError.NO_ERROR as success. Otherwise it posts a
 * RequestErrorEvent and passes the server's error text to the listener. A transport failure goes
 * through the inherited checkError before the listener hears of it.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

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

public class FavoriteCategoryDeleteRequest extends BaseRequest {

    private FavoriteCategoryDeleteListener listener;

    public FavoriteCategoryDeleteRequest(FavoriteCategoryDeleteListener listener, Context context) {
        this.listener = listener;
    }

    public void delete(int CategoryId) {
        setMethodName("FavoriteCategoryDelete");
        JsonObject body = new JsonObject();
        // Only the category id is sent; the server decides what happens to items inside the
        // category.
        body.addProperty("Id", CategoryId);

        RestAPI service = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, body);
        NetworkRequest.performAsyncRequest(service.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                answer -> process(answer),
                e -> {
                    checkError(e);
                    if (listener != null)
                        listener.onFavoriteCategoryDeleteError(e.getLocalizedMessage());
                });

    }

    private void process(UtkonosAnswer answer) {
        // Success carries no body here, so the listener is only notified and must refresh any
        // local category list itself.
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            if (listener != null)
                listener.onFavoriteCategoryDeleted();
        } else {
            // The error event is posted before the listener call, so global handlers run even when
            // listener is null.
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null)
                listener.onFavoriteCategoryDeleteError(answer.error);
        }
    }


    public interface FavoriteCategoryDeleteListener {

        void onFavoriteCategoryDeleted();

        void onFavoriteCategoryDeleteError(String error);
    }
}
