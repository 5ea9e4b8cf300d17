/*
 * Request body that sets the quantity of one goods item in the cart. It records the source of the
 * change, and Return flags choose which cart parts come back.
 */
package ru.torletor.lentochka.api.body.request;

public class CartItemModify {
    public String GoodsItemId; // заменить на GoodsItemList
    public int Quantity;
    public Return Return;
    public String Source;
    /**
     * The constructor sets Source but not SourceId, which stays null unless assigned directly.
     */
    public String SourceId;

    public CartItemModify(String goodsItemId, int quantity, boolean returnCart, boolean returnCartItemList, boolean returnTotalCost, String source) {
        this.Return = new Return(returnCart, returnCartItemList, returnTotalCost);
        this.GoodsItemId = goodsItemId;
        // Quantity is stored as given, with no range check.
        this.Quantity = quantity;
        this.Source = source;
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
