/*
 * Moves a goods item between favorites categories in one of two ways, and reports the result to an
 * optional listener. move(int, int) makes a single "FavoriteItemMove" server call and leaves local
 * counts alone. move(String, int, int) deletes the item from the old category, then adds it to the
 * new one from the delete callback. After the add succeeds it adjusts ItemsCount in the
 * application-wide FavoritesCategoriesList. Errors from either step are passed to
 * onFavoriteItemMoveError. If the delete fails, the add is never sent. The three fields below
 * carry the two-step move's arguments between callbacks, so an instance should handle one move at
 * a time.
 */
package ru.torletor.lentochka.api.requests;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.api.ClientError;
import ru.torletor.lentochka.api.body.FavoritesCategoriesList;
import ru.torletor.lentochka.api.network.NetworkRequest;
import ru.torletor.lentochka.api.network.Request;
import ru.torletor.lentochka.api.network.RestAPI;
import ru.torletor.lentochka.api.network.RestAPIBuilder;
import ru.torletor.lentochka.events.RequestErrorEvent;

public class FavoriteItemMoveRequest extends BaseRequest implements FavoriteItemDeleteRequest.FavoriteItemDeleteListener,
        FavoriteItemAddRequest.FavoriteItemAddListener {

    private FavoriteItemMoveListener listener;
    private Context mContext;
    /**
     * Filled by move(String, int, int) and read back in the delete and add callbacks.
     */
    private int oldFavoriteCategoryId;
    private int newFavoriteCategoryId;

    private String GoodsItemId;

    public FavoriteItemMoveRequest(FavoriteItemMoveListener listener, Context context) {
        this.listener = listener;
        this.mContext = context;
    }

    /**
     * This overload sends the favorite entry id and target category to the server in one request;
     * the application's category counts are not touched on this path.
     */
    public void move(int FavoriteItemId, int FavoriteCategoryId) {
        setMethodName("FavoriteItemMove");
        JsonObject body = new JsonObject();
        body.addProperty("FavoriteItemId", FavoriteItemId);
        body.addProperty("FavoriteCategoryId", FavoriteCategoryId);

        RestAPI service = RestAPIBuilder.buildRetrofitService();
        request = new Request(headRequest, body);

        NetworkRequest.performAsyncRequest(service.get(AppUtils.getMobileSegment(), methodName, new Gson().toJson(request)),
                answer -> {
                    // The reply is handled inline: NO_ERROR completes the move, anything else
                    // posts a RequestErrorEvent and reports answer.error.
                    if (answer.getRequestResult() == ClientError.NO_ERROR) {
                        if (listener != null)
                            listener.onFavoriteItemMoveCompleted();
                    } else {
                        EventBus.getDefault().post(new RequestErrorEvent(answer));
                        if (listener != null)
                            listener.onFavoriteItemMoveError(answer.error);
                    }
                },
                e -> {
                    checkError(e);
                    if (listener != null)
                        listener.onFavoriteItemMoveError(e.getLocalizedMessage());
                });
    }

    /**
     * Only the delete starts here; the add is issued from onFavoriteItemDeleteComplete so it runs
     * strictly after the server confirmed the removal.
     */
    public void move(String goodId, int oldCat, int newCat) {
        this.GoodsItemId = goodId;
        this.oldFavoriteCategoryId = oldCat;
        this.newFavoriteCategoryId = newCat;
        FavoriteItemDeleteRequest delRequest = new FavoriteItemDeleteRequest(this);
        delRequest.delete(oldCat, goodId);

    }

    @Override
    public void onFavoriteItemDeleteComplete() {
        // Reads newFavoriteCategoryId and GoodsItemId stored by move, so those fields must not
        // change while the chain runs.
        FavoriteItemAddRequest addRequest = new FavoriteItemAddRequest(this);
        addRequest.add(newFavoriteCategoryId, GoodsItemId);
    }

    @Override
    public void onFavoriteItemAddComplete() {

        // Counts change only once both steps succeeded, for example old at index 2 with ItemsCount
        // 5 and new at index 0 with 3 become 4 and 4.
        int indexOld = categoryIndex(oldFavoriteCategoryId);
        if (indexOld != -1) {
            UtkonosApplication.getApp().FavoritesCategoriesList.FavoriteCategoryList.get(indexOld).ItemsCount--;
            // The new category is looked up only when the old one was found, so a missing old
            // category leaves both counts unchanged.
            int indexNew = categoryIndex(newFavoriteCategoryId);
            if (indexNew != -1)
                UtkonosApplication.getApp().FavoritesCategoriesList.FavoriteCategoryList.get(indexNew).ItemsCount++;
        }

        if (listener != null)
            listener.onFavoriteItemMoveCompleted();
    }

    /**
     * The position of the category with this id in the loaded list, or -1.
     */
    private static int categoryIndex(int categoryId) {
        // Requires the application's category list to be loaded; the scan returns the first
        // matching Id.
        List<FavoritesCategoriesList.FavoriteCategory> categories = UtkonosApplication.getApp().FavoritesCategoriesList.FavoriteCategoryList;
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).Id == categoryId) return i;
        }
        return -1;
    }

    @Override
    public void onFavoriteItemDeleteError(String error) {
        // A failed delete ends the move here, since the add is started only from the delete's
        // success callback.
        if (listener != null)
            listener.onFavoriteItemMoveError(error);
    }

    @Override
    public void onFavoriteItemAddError(String error) {
        // Reached after a successful delete, so the item may already be gone from the old category
        // while counts stay as they were.
        if (listener != null)
            listener.onFavoriteItemMoveError(error);
    }


    public interface FavoriteItemMoveListener {
        void onFavoriteItemMoveCompleted();

        void onFavoriteItemMoveError(String error);
    }

}
