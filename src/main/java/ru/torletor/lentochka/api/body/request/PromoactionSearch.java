/*
 * Request body that searches a promotion by Id. Return flags choose which promotion lists come
 * back: categories, goods, goods items and sets.
 */
package ru.torletor.lentochka.api.body.request;

public class PromoactionSearch {

    public String Id;
    public Return Return;
    public String SupportFeatures;
    /**
     * The four-flag constructor leaves this false and SupportFeatures null. The longer constructor
     * sets both.
     */
    public boolean ModelGroupingInside;


    public PromoactionSearch(String id, boolean returnPromoactionCategoryList,
                             boolean returnPromoactionGoodsList,
                             boolean returnPromoactionGoodsItemList,
                             boolean returnSetList) {
        this.Id = id;
        this.Return = new Return(returnPromoactionCategoryList, returnPromoactionGoodsList,
                returnPromoactionGoodsItemList, returnSetList);
    }

    /**
     * Delegates to the four-flag constructor first, so Return is built before the two extra fields
     * are assigned.
     */
    public PromoactionSearch(String id, boolean returnPromoactionCategoryList,
                             boolean returnPromoactionGoodsList,
                             boolean returnPromoactionGoodsItemList,
                             boolean returnSetList, String supportFeatures,
                             boolean modelGroupingInside) {
        this(id, returnPromoactionCategoryList, returnPromoactionGoodsList,
                returnPromoactionGoodsItemList, returnSetList);
        SupportFeatures = supportFeatures;
        ModelGroupingInside = modelGroupingInside;
    }


    /**
     * A non-static inner class with package-private fields, so each Return is tied to the
     * PromoactionSearch instance that creates it.
     */
    public class Return {
        boolean PromoactionCategoryList;
        boolean PromoactionGoodsList;
        boolean PromoactionGoodsItemList;
        boolean SetList;

        public Return(boolean returnPromoactionCategoryList,
                      boolean returnPromoactionGoodsList,
                      boolean returnPromoactionGoodsItemList,
                      boolean returnSetList) {
            this.PromoactionCategoryList = returnPromoactionCategoryList;
            this.PromoactionGoodsList = returnPromoactionGoodsList;
            this.PromoactionGoodsItemList = returnPromoactionGoodsItemList;
            this.SetList = returnSetList;
        }
    }
}
