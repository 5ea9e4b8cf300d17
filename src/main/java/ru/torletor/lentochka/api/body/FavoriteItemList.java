/*
 * Holds a user's favorites as FavoriteItem records alongside the matching goods items.
 * findFavoriteItemIdByGoodsItemId maps a goods id back to its favorite record id, normalising
 * stored ids as it goes.
 */
package ru.torletor.lentochka.api.body;

import java.util.ArrayList;

public class FavoriteItemList {
    public ArrayList<FavoriteItem> FavoriteItemList = new ArrayList<>();
    public ArrayList<GoodsItem> GoodsItemList = new ArrayList<>();

    public class FavoriteItem {
        public int Id;
        public int FavoriteCategoryId;
        public String GoodsItemId;
        public String Title;

        @Override
        public String toString() {
            return GoodsItemId;
        }
    }

    /**
     * Returns the Id of the first matching favorite, or -1 when none matches.
     */
    public int findFavoriteItemIdByGoodsItemId(String goodsItemId) {
        for (FavoriteItem favorite : FavoriteItemList) {
            // A two-character suffix starting with "s" is stripped before comparing
            String goodsItemSupplier = favorite.GoodsItemId.substring(favorite.GoodsItemId.length() - 2, favorite.GoodsItemId.length() - 1);
            if (goodsItemSupplier.equals("s")) {
                // The shortened id is written back into the FavoriteItem, so later calls and
                // toString see it. For example, "12345s1" becomes "12345".
                favorite.GoodsItemId = favorite.GoodsItemId.substring(0, favorite.GoodsItemId.length() - 2);
            }
            if (favorite.GoodsItemId.equals(goodsItemId))
                return favorite.Id;

        }
        return -1;
    }
}
