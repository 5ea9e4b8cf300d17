/*
 * Request body that fills the cart from a saved cart template named by CartTemplateId. Return's
 * three flags choose whether the cart, its item list and its total cost are returned.
 */
package ru.torletor.lentochka.api.body.request;

public class CardFromTemplateAdd {
    public String CartTemplateId;
    public Return Return;

    public CardFromTemplateAdd(String cartTemplateId, boolean returnCart, boolean returnCartItemList,
                               boolean returnTotalCost) {
        this.CartTemplateId = cartTemplateId;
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
