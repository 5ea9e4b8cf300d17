/*
 * Gson-mapped body of a goods detail response that bundles the requested items with similar,
 * suggested, crosslinked and alternative goods, plus categories, comments and errors. Properties
 * and their values arrive as two flat lists linked by GoodsPropertyValue.GoodsPropertyId, and
 * nothing in this class groups them.
 */
package ru.torletor.lentochka.api.body;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsItemDetails implements Serializable {
    @SerializedName("GoodsItemList")
    public ArrayList<GoodsItem> GoodsItemList = new ArrayList<>();

    @SerializedName("GoodsItemSimilarList")
    public ArrayList<GoodsItem> GoodsItemSimilarList = new ArrayList<>();

    @SerializedName("GoodsCategoryList")
    public ArrayList<GoodsCategoryList.GoodsCategory> GoodsCategoryList = new ArrayList<>();

    @SerializedName("GoodsPropertyList")
    public ArrayList<GoodsProperty> GoodsPropertyList = new ArrayList<>();

    @SerializedName("GoodsPropertyValueList")
    public ArrayList<GoodsPropertyValue> GoodsPropertyValueList = new ArrayList<>();

    @SerializedName("TotalCount")
    public int TotalCount; // всего товаров

    @SerializedName("CommentList")
    public ArrayList<CommentList.Comment> CommentList = new ArrayList<>();

    @SerializedName("SuggestsGoodsList")
    public ArrayList<GoodsItem> SuggestsGoodsList = new ArrayList<>();

    @SerializedName("CrosslinksGoodsList")
    public ArrayList<GoodsItem> CrosslinksGoodsList = new ArrayList<>();

    @SerializedName("AlternativeGoodsList")
    public ArrayList<GoodsItem> AlternativeGoodsList = new ArrayList<>();

    /**
     * Entries are plain Objects, so Gson fills them with its generic maps, lists or primitives.
     */
    @SerializedName("ErrorList")
    public ArrayList<Object> ErrorList = new ArrayList<>();
}
