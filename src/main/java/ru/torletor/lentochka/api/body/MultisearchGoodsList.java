/*
 * Holds search results grouped by query and flattens them. Each group pairs a query string with
 * its goods. Both helpers walk the groups in list order: one sums the group sizes and the other
 * joins the goods into one list.
 */
package ru.torletor.lentochka.api.body;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MultisearchGoodsList implements Serializable {

    public ArrayList<MultisearchGoodsItem> GoodsList = new ArrayList<>();

    /**
     * Example: groups of 3 and 0 items give 3, and an empty GoodsList gives 0; the result always
     * equals getTotalGoodList().size().
     */
    public int getTotalCount() {
        int totalCount = 0;
        for (MultisearchGoodsItem multisearchGoodsItem : GoodsList) {
            totalCount += multisearchGoodsItem.GoodsItemList.size();
        }
        return totalCount;
    }

    /**
     * Returns a new list, so changing it leaves the groups untouched; an item found by two queries
     * appears once per group.
     */
    public ArrayList<GoodsItem> getTotalGoodList() {
        ArrayList<GoodsItem> allGoods = new ArrayList<>();
        for (MultisearchGoodsItem multisearchGoodsItem : GoodsList) {
            allGoods.addAll(multisearchGoodsItem.GoodsItemList);
        }
        return allGoods;
    }

    public class MultisearchGoodsItem implements Serializable {
        @SerializedName("Query")
        public String Query;
        @SerializedName("GoodsItemList")
        public ArrayList<GoodsItem> GoodsItemList = new ArrayList<>();
    }
}
