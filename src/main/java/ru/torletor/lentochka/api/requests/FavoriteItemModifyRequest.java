/*
 * Changes a goods item's favorite membership by chaining FavoriteItemAddRequest and
 * FavoriteItemDeleteRequest, with this object as their listener. Each modify overload stores the
 * item, a target category id and the mode in fields, then starts one sub-request. The completion
 * callbacks read those fields back to write goodsItem.FavoriteCategoryId locally and report the
 * item's Id to the listener. Because that state lives in fields, one instance should run one
 * operation at a time. A second modify before the callbacks arrive would overwrite goodsItem.
 */
package ru.torletor.lentochka.api.requests;

import ru.torletor.lentochka.api.body.GoodsItem;

public class FavoriteItemModifyRequest extends BaseRequest implements FavoriteItemAddRequest.FavoriteItemAddListener,
        FavoriteItemDeleteRequest.FavoriteItemDeleteListener {

    private FavoriteItemModifyListener listener;
    private GoodsItem goodsItem;
    private int favoriteCategoryId;
    /**
     * isAdd is only set by the three-argument modify and keeps its last value, starting at false,
     * so it also steers onFavoriteItemDeleteComplete after the one-argument modify.
     */
    private boolean isAdd;

    public FavoriteItemModifyRequest(FavoriteItemModifyListener listener) {
        this.listener = listener;
        isAdd = false;
    }

    public void modify(GoodsItem goodsItem, boolean isAdd, int idF) {

        this.isAdd = isAdd;
        this.goodsItem = goodsItem;
        favoriteCategoryId = idF;

        // Both sub-requests use the item's current category, not idF; idF is only applied locally
        // once the server call succeeds.
        if (goodsItem.FavoriteCategoryId != 0) {
            if (isAdd) {
                FavoriteItemAddRequest request = new FavoriteItemAddRequest(this);
                request.add(goodsItem.FavoriteCategoryId, goodsItem.Id);

            } else {
                FavoriteItemDeleteRequest request = new FavoriteItemDeleteRequest(this);
                request.delete(goodsItem.FavoriteCategoryId, goodsItem.Id);
            }
        } else {
            // An item whose category is 0 always gets an add with category 0, whatever isAdd says.
            FavoriteItemAddRequest request = new FavoriteItemAddRequest(this);
            request.add(goodsItem.FavoriteCategoryId, goodsItem.Id);
        }
    }

    /**
     * Toggles membership from the item's own state, for example category 0: favoriteCategoryId
     * becomes 1 and an add is sent with 0; on success the item's FavoriteCategoryId is set to 1
     * and the listener gets its Id.
     */
    public void modify(GoodsItem goodsItem) {
        this.goodsItem = goodsItem;
        if (goodsItem.FavoriteCategoryId == 0) {
            favoriteCategoryId = 1;
            FavoriteItemAddRequest request = new FavoriteItemAddRequest(this);
            request.add(goodsItem.FavoriteCategoryId, goodsItem.Id);
        } else {
            // The delete path targets 0, so after a successful delete the item reads as not in any
            // category.
            favoriteCategoryId = 0;
            FavoriteItemDeleteRequest request = new FavoriteItemDeleteRequest(this);
            request.delete(goodsItem.FavoriteCategoryId, goodsItem.Id);
        }
    }

    @Override
    public void onFavoriteItemAddComplete() {
        // The local field is changed only after the server confirms, so a failed call leaves the
        // item as it was.
        if (goodsItem != null) {
            goodsItem.FavoriteCategoryId = favoriteCategoryId;
        }
        if (listener != null && goodsItem != null) {
            listener.onFavoriteItemModifyComplete(goodsItem.Id);
        }
    }

    @Override
    public void onFavoriteItemAddError(String error) {

    }

    @Override
    public void onFavoriteItemDeleteComplete() {
        if (!isAdd) {
            if (goodsItem != null) {
                goodsItem.FavoriteCategoryId = favoriteCategoryId;
            }
            if (listener != null && goodsItem != null) {
                listener.onFavoriteItemModifyComplete(goodsItem.Id);
            }
        } else {
            // With isAdd true, a finished delete is followed by an add into favoriteCategoryId,
            // and the listener hears only after that add completes.
            FavoriteItemAddRequest request = new FavoriteItemAddRequest(this);
            request.add(favoriteCategoryId, goodsItem.Id);
        }
    }

    @Override
    public void onFavoriteItemDeleteError(String error) {

    }


    public interface FavoriteItemModifyListener {
        void onFavoriteItemModifyComplete(String productId);
    }

}
