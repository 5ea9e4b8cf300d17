/*
 * Request body that looks up one order by Id. Return flags choose which related data comes back,
 * and two top-level flags state which wallet payments the client supports.
 */
package ru.torletor.lentochka.api.body.request;

public class OrderLookup {
    /**
     * These two wallet flags sit at the top level of the request, not inside Return.
     */
    public boolean SupportGooglePay;
    public boolean SupportSamsungPay;
    public String Id;
    public Return Return;

    /**
     * After the id come seven Return flags and then the two wallet flags, all positional booleans,
     * so their order must match exactly.
     */
    public OrderLookup(String id, boolean returnAddress, boolean returnAvailablePaymentTypes,
                       boolean returnGoods, boolean returnGoodsItem, boolean returnOrderItem,
                       boolean returnUser, boolean returnTripPath, boolean supportGooglePay,
                       boolean supportSamsungPay) {
        this.Id = id;
        this.SupportGooglePay = supportGooglePay;
        this.SupportSamsungPay = supportSamsungPay;
        this.Return = new Return(returnAddress, returnAvailablePaymentTypes, returnGoods, returnGoodsItem,
                returnOrderItem, returnUser, returnTripPath);
    }

    public static class Return {

        public boolean Address;
        public boolean AvailablePaymentTypes;
        public boolean Goods;
        public boolean GoodsItem;
        public boolean OrderItem;
        public boolean User;
        /**
         * TripPath is the only Return flag sent as the string "true" or "false"; the others are
         * plain booleans.
         */
        public String TripPath;

        public Return(boolean address, boolean availablePaymentTypes, boolean goods,
                      boolean goodsItem, boolean orderItem, boolean user, boolean tripPath) {
            this.Address = address;
            this.AvailablePaymentTypes = availablePaymentTypes;
            this.Goods = goods;
            this.GoodsItem = goodsItem;
            this.OrderItem = orderItem;
            this.User = user;
            this.TripPath = tripPath ? "true" : "false";
        }
    }
}
