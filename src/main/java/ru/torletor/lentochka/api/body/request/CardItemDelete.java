/*
 * Request body that removes one goods item from the cart. Source records where the removal came
 * from, and Return chooses which cart parts come back.
 */
package ru.torletor.lentochka.api.body.request;

public class CardItemDelete {
    /**
     * The constructor never sets SourceId, so it stays null unless the public field is assigned
     * directly.
     */
    public String SourceId;
    public String GoodsItemId;
    public Return Return;
    public String Source;

    public CardItemDelete(String goodsItemId, boolean returnCart, boolean returnCartItemList,
                          boolean returnTotalCost, String source) {
        this.GoodsItemId = goodsItemId;
        this.Source = source;
        this.Return = new Return(returnCart, returnCartItemList, returnTotalCost);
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
