/*
 * Request body for reading the cart. Seven switches choose which extra data the response carries,
 * such as goods, forgotten and recommended goods, delivery offer and editable orders.
 */
package ru.torletor.lentochka.api.body.request;

public class CardLookup {
    public Return Return;

    /**
     * All seven arguments are positional booleans passed to Return in the same order. A swapped
     * pair still compiles, so check the order against Return's parameters.
     */
    public CardLookup(boolean allowRemainsQuantity, boolean returnGoods, boolean returnGoodsForgottenList,
                      boolean returnGoodsRecommendationList, boolean returnOrderDeliveryOffer,
                      boolean returnEditableOrderList, boolean returnStarsGoodsInBasket) {
        this.Return = new Return(allowRemainsQuantity, returnGoods, returnGoodsForgottenList, returnGoodsRecommendationList,
                returnOrderDeliveryOffer, returnEditableOrderList, returnStarsGoodsInBasket);
    }

    public static class Return {
        public String AllowRemainsQuantity;
        public String Goods;
        public String GoodsForgottenList;
        public String GoodsRecommendationList;
        public String OrderDeliveryOffer;
        public String EditableOrderList;
        public String StarsGoodsInBasket;

        public Return(boolean allowRemainsQuantity, boolean goods, boolean goodsForgottenList, boolean goodsRecommendationList,
                      boolean orderDeliveryOffer, boolean editableOrderList, boolean starsGoodsInBasket) {
            // A set flag becomes the string "true", and a cleared flag becomes an empty string
            // rather than "false". For example, (true, false, …) gives AllowRemainsQuantity "true"
            // and Goods "".
            this.AllowRemainsQuantity = allowRemainsQuantity ? "true" : "";
            this.Goods = goods ? "true" : "";
            this.GoodsForgottenList = goodsForgottenList ? "true" : "";
            this.GoodsRecommendationList = goodsRecommendationList ? "true" : "";
            this.OrderDeliveryOffer = orderDeliveryOffer ? "true" : "";
            this.EditableOrderList = editableOrderList ? "true" : "";
            this.StarsGoodsInBasket = starsGoodsInBasket ? "true" : "";
        }
    }
}
