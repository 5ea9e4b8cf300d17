/*
 * Request body that fills the cart from an existing order named by OrderId. The nested Return
 * flags choose which parts of the resulting cart come back, and ForUpdate is sent alongside them.
 */
package ru.torletor.lentochka.api.body.request;

public class CardFromOrderAdd {
    public String OrderId;
    public Return Return;

    public CardFromOrderAdd(String orderId, boolean returnCart, boolean returnCartItemList,
                            boolean returnTotalCost, boolean forUpdate) {
        this.OrderId = orderId;
        // Each instance builds its own Return from the three flags, in the order cart, item list,
        // total cost.
        this.Return = new Return(returnCart, returnCartItemList, returnTotalCost);
        this.ForUpdate = forUpdate;
    }

    public boolean ForUpdate;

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
