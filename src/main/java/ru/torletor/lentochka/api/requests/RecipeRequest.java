/*
 * Runs a recipe search against the backend "RecipeSearch" method and delivers the decoded
 * RecipeList to a listener. search() packs every filter, sort and paging argument into a
 * RecipeSearch body and sends it asynchronously. Delivered answers go through process(), and
 * transport failures are handled inline. On an error result process() both posts a
 * RequestErrorEvent on the default EventBus and notifies the listener, so app-wide error handling
 * and the caller both see it.
 */
package ru.torletor.lentochka.api.requests;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.RecipeList;
import ru.torletor.lentochka.api.body.request.RecipeSearch;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class RecipeRequest extends BaseRequest {
    public interface RecipeListener {
        void onRecipeLoaded(RecipeList recipeList);

        void onRecipeLoadError(String error);
    }

    private RecipeListener listener;

    public RecipeRequest(RecipeListener listener) {
        this.listener = listener;
    }

    /**
     * offset and count go into RecipeSearch unchanged; this method does no paging of its own.
     */
    public void search(String text,
                       int period,
                       boolean isTop,
                       boolean orderByDate,
                       boolean fromSubscriptions,
                       int offset,
                       int count) {
        setMethodName("RecipeSearch");
        RestAPI api = RestAPIBuilder.buildRetrofitService();
        RecipeSearch body = new RecipeSearch(text, period, isTop, orderByDate, fromSubscriptions, offset, count);
        request = new Request(headRequest, body);
        NetworkRequest.performAsyncRequest(
                api.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                answer -> this.process(answer), throwable -> {
                    // checkError runs before the listener is told. Transport failures post no
                    // RequestErrorEvent; only error answers in process() do.
                    this.checkError(throwable);
                    if (listener != null) {
                        listener.onRecipeLoadError(throwable.getLocalizedMessage());
                    }
                });
    }

    private void process(UtkonosAnswer answer) {
        if (answer.getRequestResult() == ClientError.NO_ERROR) {
            // Decoded only when the result is NO_ERROR.
            RecipeList recipeList = answer.getBody(RecipeList.class);
            if (listener != null) {
                listener.onRecipeLoaded(recipeList);
            }
        } else {
            EventBus.getDefault().post(new RequestErrorEvent(answer));
            if (listener != null) {
                listener.onRecipeLoadError(answer.error);
            }
        }
    }

}
