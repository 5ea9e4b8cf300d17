/*
 * Request body that deletes goods items from the cart, with Return flags choosing which cart parts
 * come back.
 */
package ru.torletor.lentochka.api.body.request;

public class CardItemMultiDelete {
    public String GoodsItemId; //  заменить на GoodsItemList
    public Return Return;

    public CardItemMultiDelete(String goodsItemId, boolean returnCart, boolean returnCartItemList, boolean returnTotalSum) {
        this.Return = new Return(returnCart, returnCartItemList, returnTotalSum);
        this.GoodsItemId = goodsItemId;
    }

    public static class Return {

        public boolean Cart;
        public boolean CartItemList;
        /**
         * This third flag is named TotalSum, not TotalCost as in the other cart requests, so it
         * goes out under a different key.
         */
        public boolean TotalSum;

        public Return(boolean cart, boolean cartItemList, boolean totalSum) {
            this.Cart = cart;
            this.CartItemList = cartItemList;
            this.TotalSum = totalSum;
        }
    }
}
