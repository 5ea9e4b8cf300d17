/*
 * Request body that looks up one cart template by Id, with two flags choosing whether its template
 * item list and goods item list are returned.
 */
package ru.torletor.lentochka.api.body.request;

public class CardTemplateLookup {
    public String Id;
    public Return Return;

    public CardTemplateLookup(String id, boolean returnCartTemplateItemList,
                              boolean returnGoodsItemList) {
        this.Id = id;
        this.Return = new Return(returnCartTemplateItemList, returnGoodsItemList);
    }

    public static class Return {

        public boolean CartTemplateItemList;
        public boolean GoodsItemList;

        public Return(boolean cartTemplateItemList, boolean goodsItemList) {
            this.CartTemplateItemList = cartTemplateItemList;
            this.GoodsItemList = goodsItemList;
        }
    }
}
