/*
 * Builds the request for a goods search. An inner Builder fills the search fields, an optional
 * Return, made by its own Builder, picks extra item data for the response, and getJsonObject turns
 * both into a Gson JsonObject. Both builders are inner classes bound to a single instance created
 * by newBuilder, so each setter writes straight into that instance and build returns that same
 * object. getJsonObject writes a fixed set of keys, using empty strings or "0" for unset values,
 * and adds OrderPreset only when it is present.
 */
package ru.torletor.lentochka.api.body.request;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import ru.torletor.lentochka.view.SortingState;

public class GoodsItemSearch {
    public int Offset;
    public int Count;
    /**
     * The builder sets this to "true" or to an empty string, never to "false".
     */
    public String IgnoreStock;
    public String Special;
    public String Text;
    public String Filters;
    /**
     * Zero means no category and is sent as an empty string.
     */
    public int GoodsCategoryId;
    public String Id;
    public String Barcode;
    public String CatalogueSpecial;
    public String Novelty;
    public boolean Exclusive;
    public String PastPurchases;
    public String Trend;
    /**
     * Zero means no catalogue type. onlySpecialGoods is the only builder step that sets it.
     */
    public int CatalogueTypeId;
    /**
     * Starts as a Return with every flag empty. withReturn can replace it, even with null.
     */
    public Return ReturnOptions = new Return();
    public String OrderPreset;

    /**
     * Private, but reachable through the getter and setter, while the builder can only set it to
     * "true".
     */
    private String IncludePreorder;
    /**
     * Set only through withModelGroupingInside, to "true" or "false". If never set it is sent as
     * an empty string.
     */
    private String ModelGroupingInside;

    public String getIncludePreorder() {
        return IncludePreorder;
    }

    public void setIncludePreorder(String includePreorder) {
        IncludePreorder = includePreorder;
    }


    /**
     * Private, so an instance can only be obtained through newBuilder.
     */
    private GoodsItemSearch() {
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so each optional string goes out as "" when
     * unset and the key set stays the same. For example, Text "milk" with Count 20 gives Count
     * "20", Offset "0", GoodsCategoryId "" and Text "milk".
     */
    public JsonObject getJsonObject() {

        JsonObject root = new JsonObject();
        // The ID-like ints send "" for 0, while Count and Offset always send a number in string
        // form, "0" when unset.
        root.addProperty("CatalogueTypeId", (CatalogueTypeId == 0) ? "" : String.valueOf(CatalogueTypeId));
        root.addProperty("Barcode", TextUtils.isEmpty(Barcode) ? "" : Barcode);
        // BarcodeHistory and BrandId have no backing fields and are always sent empty.
        root.addProperty("BarcodeHistory", "");
        root.addProperty("BrandId", "");
        root.addProperty("Count", (Count == 0) ? "0" : String.valueOf(Count));
        root.addProperty("Offset", (Offset == 0) ? "0" : String.valueOf(Offset));
        root.addProperty("Filters", TextUtils.isEmpty(Filters) ? "" : Filters);
        root.addProperty("GoodsCategoryId", (GoodsCategoryId == 0) ? "" : String.valueOf(GoodsCategoryId));
        root.addProperty("Id", TextUtils.isEmpty(Id) ? "" : Id);
        root.addProperty("IgnoreStock", TextUtils.isEmpty(IgnoreStock) ? "" : IgnoreStock);
        root.addProperty("IncludePreorder", TextUtils.isEmpty(IncludePreorder) ? "" : IncludePreorder);
        root.addProperty("Novelty", TextUtils.isEmpty(Novelty) ? "" : Novelty);
        // Exclusive is the one search key added as a JSON boolean instead of a string.
        root.addProperty("Exclusive", Exclusive);
        root.addProperty("PastPurchases", TextUtils.isEmpty(PastPurchases) ? "" : PastPurchases);
        root.addProperty("Special", TextUtils.isEmpty(Special) ? "" : Special);
        root.addProperty("CatalogueSpecial", TextUtils.isEmpty(CatalogueSpecial) ? "" : CatalogueSpecial);
        root.addProperty("Trend", TextUtils.isEmpty(Trend) ? "" : Trend);
        root.addProperty("Text", TextUtils.isEmpty(Text) ? "" : Text);
        root.addProperty("ModelGroupingInside", TextUtils.isEmpty(ModelGroupingInside) ? "" : ModelGroupingInside);

        // Unlike the other keys, OrderPreset is left out entirely when null or empty, so a null
        // sorting state sends no sort key at all.
        if (!TextUtils.isEmpty(OrderPreset)) { // Сортировка товаров.
            root.addProperty("OrderPreset", OrderPreset);
        }

        JsonObject returnJs = new JsonObject();
        // A null ReturnOptions, possible after withReturn(null), is replaced by a fresh all-empty
        // Return and stored back on this object.
        if (ReturnOptions == null) {
            ReturnOptions = new Return();
        }

        // Each return flag goes out as a string: "" if never set through Return's builder,
        // otherwise "true" or "false".
        returnJs.addProperty("Barcode", ReturnOptions.Barcode);
        returnJs.addProperty("Cart", ReturnOptions.Cart);
        returnJs.addProperty("Description", ReturnOptions.Description);
        returnJs.addProperty("GoodsCategoryList", ReturnOptions.GoodsCategoryList);
        returnJs.addProperty("GoodsDescriptionList", ReturnOptions.GoodsDescriptionList);
        returnJs.addProperty("Url", ReturnOptions.Url);
        returnJs.addProperty("AllCrosslinks", ReturnOptions.AllCrosslinks);
        returnJs.addProperty("Properties", ReturnOptions.Properties);
        returnJs.addProperty("AllProperties", ReturnOptions.AllProperties);

        // The flags travel as a nested object under the key Return.
        root.add("Return", returnJs);

        return root;
    }

    /**
     * Creates a blank search and hands back a Builder bound to it. Further setter calls after
     * build still change the object already returned.
     */
    public static GoodsItemSearch.Builder newBuilder() {
        return new GoodsItemSearch().new Builder();
    }

    public class GoodsPropertyList {

    }


    /**
     * Each flag has three states: "" when never set, and "true" or "false" once a builder method
     * has been called.
     */
    public static class Return {
        public String Barcode;
        public String Cart;
        public String Description;
        public String GoodsCategoryList;
        public String GoodsDescriptionList;
        public String Url;
        public String AllCrosslinks;
        public String Properties;
        public String AllProperties;

        /**
         * Private, so a Return is obtained only through newBuilder or implicitly as the search's
         * default.
         */
        private Return() {
            Barcode = "";
            Cart = "";
            Description = "";
            GoodsCategoryList = "";
            GoodsDescriptionList = "";
            Url = "";
            AllCrosslinks = "";
            Properties = "";
            AllProperties = "";
        }

        /**
         * As with the outer class, the Builder writes into one Return instance and build returns
         * that instance itself.
         */
        public static Return.Builder newBuilder() {
            return new Return().new Builder();
        }

        public class Builder {


            private Builder() {
                // Empty
            }

            public Builder withBarcode(boolean barcode) {
                // Unlike withIgnoreStock on the search builder, false here yields "false", not an
                // empty string.
                Return.this.Barcode = barcode ? "true" : "false";
                return this;
            }

            public Builder withCart(boolean cart) {
                Return.this.Cart = cart ? "true" : "false";
                return this;
            }

            public Builder withDescription(boolean description) {
                Return.this.Description = description ? "true" : "false";
                return this;
            }

            public Builder withGoodsCategoryList(boolean goodsCategoryList) {
                Return.this.GoodsCategoryList = goodsCategoryList ? "true" : "false";
                return this;
            }

            public Builder withGoodsDescriptionList(boolean goodsDescriptionList) {
                Return.this.GoodsDescriptionList = goodsDescriptionList ? "true" : "false";
                return this;
            }

            public Builder withUrl(boolean url) {
                Return.this.Url = url ? "true" : "false";
                return this;
            }

            public Builder withAllCrosslinks(boolean allCrosslinks) {
                Return.this.AllCrosslinks = allCrosslinks ? "true" : "false";
                return this;
            }

            public Builder withProperties(boolean properties) {
                Return.this.Properties = properties ? "true" : "false";
                return this;
            }

            public Builder withAllProperties(boolean allProperties) {
                Return.this.AllProperties = allProperties ? "true" : "false";
                return this;
            }

            /**
             * Returns the Return this builder was created with, not a copy.
             */
            public GoodsItemSearch.Return build() {
                return Return.this;
            }

        }
    }


    public class Builder {

        private Builder() {
            // Empty
        }

        /**
         * The string goes into Id unchanged, and an empty or null value is sent as "".
         */
        public Builder forIds(String ids) {
            GoodsItemSearch.this.Id = ids;
            return this;
        }

        /**
         * Despite the get prefix, this and the next three methods set a field and return the
         * builder for chaining.
         */
        public Builder getPastPurchases(String pastPurchases) {
            GoodsItemSearch.this.PastPurchases = pastPurchases;
            return this;
        }

        public Builder getSpecial(String special) {
            GoodsItemSearch.this.Special = special;
            return this;
        }

        public Builder getNovelty(String novelty) {
            GoodsItemSearch.this.Novelty = novelty;
            return this;
        }

        public Builder getTrend(String trend) {
            GoodsItemSearch.this.Trend = trend;
            return this;
        }

        public Builder withCount(int count) {
            GoodsItemSearch.this.Count = count;
            return this;
        }

        /**
         * Offset and Count travel together as the paging window, and unset values go out as "0".
         */
        public Builder withOffset(int offset) {
            GoodsItemSearch.this.Offset = offset;
            return this;
        }

        public Builder withExclusiveGoods(boolean isExclusiveGoods) {
            GoodsItemSearch.this.Exclusive = isExclusiveGoods;
            return this;
        }

        public Builder withBarcode(String barcode) {
            GoodsItemSearch.this.Barcode = barcode;
            return this;
        }

        public Builder withFilter(String filter) {
            GoodsItemSearch.this.Filters = filter;
            return this;
        }

        /**
         * Null is accepted here, and getJsonObject then falls back to an all-empty Return.
         */
        public Builder withReturn(Return returnValue) {
            GoodsItemSearch.this.ReturnOptions = returnValue;
            return this;
        }

        /**
         * Copies mOrderPreset from the state. A null state stores "", which getJsonObject then
         * omits.
         */
        public Builder withSortingState(SortingState sortingState) {
            if (sortingState != null) {
                GoodsItemSearch.this.OrderPreset = sortingState.mOrderPreset;
            } else {
                GoodsItemSearch.this.OrderPreset = "";
            }
            return this;

        }

        /**
         * Stores the preset string as given; null or "" is omitted from the JSON.
         */
        public Builder withSortingState(String sortingState) {
            GoodsItemSearch.this.OrderPreset = sortingState;
            return this;
        }

        /**
         * false stores "", which is sent exactly as if this were never called.
         */
        public Builder withIgnoreStock(boolean ignoreStock) {
            GoodsItemSearch.this.IgnoreStock = ignoreStock ? "true" : "";
            return this;
        }

        public Builder withText(String text) {
            GoodsItemSearch.this.Text = text;
            return this;
        }

        public Builder withGoodsCategoryId(int goodsCategoryId) {
            GoodsItemSearch.this.GoodsCategoryId = goodsCategoryId;
            return this;
        }

        /**
         * Sets CatalogueTypeId to 6, which goes out as "6".
         */
        public Builder onlySpecialGoods() {
            GoodsItemSearch.this.CatalogueTypeId = 6;
            return this;
        }

        /**
         * Calling this with false sends "false", whereas never calling it sends "".
         */
        public Builder withModelGroupingInside(boolean modelGroupingInside) {
            GoodsItemSearch.this.ModelGroupingInside = modelGroupingInside ? "true" : "false";
            return this;
        }

        /**
         * The builder has no way to turn preorder inclusion back off; only setIncludePreorder can
         * change it again.
         */
        public Builder includePreorder() {
            GoodsItemSearch.this.IncludePreorder = "true";
            return this;
        }

        public GoodsItemSearch build() {
            return GoodsItemSearch.this;
        }

    }
}
