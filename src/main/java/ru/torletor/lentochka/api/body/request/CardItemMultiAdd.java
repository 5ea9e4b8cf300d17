/*
 * Request body that adds a goods item to the cart, with Return flags choosing whether the cart,
 * item list and total cost are returned.
 */
package ru.torletor.lentochka.api.body.request;

public class CardItemMultiAdd {
    public String GoodsItemId; // заменить на GoodsItemList
    public Return Return;
    /**
     * The constructor never sets Source, so it stays null unless the field is assigned after
     * construction.
     */
    public String Source;

    public CardItemMultiAdd(String goodsItemId, boolean returnCart, boolean returnCartItemList, boolean returnTotalCost) {
        this.Return = new Return(returnCart, returnCartItemList, returnTotalCost);
        this.GoodsItemId = goodsItemId;
    }

    public static class Return {

        public boolean Cart;
        public boolean CartItemList;
        public boolean TotalCost;

        public Return(boolean cart, boolean cartItemList, boolean totalCost) {
            this.Cart = cart;
            this.CartItemList = cartItemList;
            this.TotalCost = totalCost;
        }
    }
}
