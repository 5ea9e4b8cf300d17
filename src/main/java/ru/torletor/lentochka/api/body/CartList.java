/*
 * Wraps the backend reply for the cart as a whole: carts, goods lists, cart items, open orders and
 * notices, plus an overall total kept as a string.
 */
package ru.torletor.lentochka.api.body;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import timber.log.Timber;

public class CartList implements Serializable {

    public ArrayList<Cart> CartList = new ArrayList<>();
    public ArrayList<GoodsItem> GoodsForgottenList = new ArrayList<>();
    public ArrayList<GoodsItem> GoodsItemList = new ArrayList<>();
    public ArrayList<CartItem> CartItemList = new ArrayList<>();
    public String TotalCost;

    @SerializedName("CartNotices")
    public CartNotices CartNotices;

    /*
    * Товары, которые дарят скидку.
    * */
    public ArrayList<GoodsItem> StarsGoodsInBasket = new ArrayList<>();

    /**
     * Список всех заказов, привязанных к корзине с Id (IsDelivered == false)
     */
    public ArrayList<Order> OrderList = new ArrayList<>();

    public CartList() {
    }

    /**
     * A malformed total is logged and gives 0.0, while null gives 0.0 without logging.
     */
    public double getTotalCost() {
        try {
            return Double.valueOf(TotalCost);
        } catch (NumberFormatException e) {
            Timber.e(e);
            return 0.0;
        } catch (Throwable e) {
            return 0.0;
        }
    }

    /**
     * Looks only at the first cart's notices. With no carts, or an empty notice list, it returns
     * false. Otherwise it returns true at the first notice whose Class matches the same text as
     * CartNotices.CART_EXCEPTION_DELIVERY_UNKNOWN.
     */
    public boolean isDeliveryUnknown() {
        if (CartList.isEmpty() || CartList.get(0).CartNotices.CartNoticeList.isEmpty()) {
            return false;
        }
        for (CartNotices.CartNoticeList notice: CartList.get(0).CartNotices.CartNoticeList){
            if (notice.Class.equals("cart_exception_delivery_unknown")) {
                return true;
            }
        }
        return false;
    }

}
