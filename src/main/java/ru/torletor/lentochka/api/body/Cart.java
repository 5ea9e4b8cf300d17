/*
 * Models one shopping cart received from the backend. Money and weight amounts are kept as strings
 * and read back through getters that parse them. Most of these getters turn bad input into 0.0
 * instead of throwing. The user address is kept as raw JSON and decoded with Gson on each call.
 * Nested types carry the delivery price tiers and the promo code actions of the cart.
 */
package ru.torletor.lentochka.api.body;

import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ru.torletor.tools.backend.pojo.UserAddress;

import timber.log.Timber;

public class Cart implements Serializable {

    @SerializedName("isOrderUpdating")
    public boolean isOrderUpdating;
    public Delivery Delivery;
    public String Id;
    public String TotalCost;
    public String CartCost;
    public int PositionsCount;
    public String TotalWeight;
    public String DeliveryPrice;
    public String Saving;
    public String DiscountValue;
    public String PromocodeDiscountValue;
    public String BaseTotalCost;
    public String DeliveryIntervalId;
    public String DeliveryIntervalBegin;
    public String DeliveryIntervalEnd;
    public int BonusAvailableMin;
    public int BonusAvailableMaxReal;
    public int BonusAvailableMax;
    public int BonusMinConsumption;

    @SerializedName("CartNotices")
    public CartNotices CartNotices;

    /**
     * Данные о возможности использования бонусных баллов
     */
    public BonusCartUsing BonusUsing;

    public ArrayList<CartItem> Goods = new ArrayList<>();
    public ArrayList<CartPromocode> CartPromocodeList = new ArrayList<>();
    public ArrayList<PromocodeAction> PromocodeActionList = new ArrayList<>();
    public ArrayList<GoodsItem> GoodsItemList = new ArrayList<>();
    public String OrderBuyerNote;
    public FoodboxDelivery FoodboxDelivery;
    public String UserAddressId;
    public JsonElement UserAddress;

    public Cart() {
    }

    /**
     * Parses with Double.valueOf, so "12.5" gives 12.5. "12,5" throws NumberFormatException, which
     * is logged and returns 0.0. A null string fails with NullPointerException, which the
     * Throwable branch turns into 0.0 without logging. The other getters of this shape below work
     * the same way.
     */
    public double getSaving() {
        try {
            return Double.valueOf(Saving);
        } catch (NumberFormatException e) {
            Timber.e(e);
            return 0.0;
        } catch (Throwable e) {
            return 0.0;
        }
    }

    public double getDiscountValue() {
        try {
            return Double.valueOf(DiscountValue);
        } catch (NumberFormatException e) {
            Timber.e(e);
            return 0.0;
        } catch (Throwable e) {
            return 0.0;
        }
    }

    public double getPromocodeDiscountValue() {
        try {
            return Double.valueOf(PromocodeDiscountValue);
        } catch (NumberFormatException e) {
            Timber.e(e);
            return 0.0;
        } catch (Throwable e) {
            return 0.0;
        }
    }

    public double getBaseTotalCost() {
        try {
            return Double.valueOf(BaseTotalCost);
        } catch (NumberFormatException e) {
            Timber.e(e);
            return 0.0;
        } catch (Throwable e) {
            return 0.0;
        }
    }

    public double getDeliveryPrice() {
        try {
            return Double.valueOf(DeliveryPrice);
        } catch (NumberFormatException e) {
            Timber.e(e);
            return 0.0;
        } catch (Throwable e) {
            return 0.0;
        }
    }

    public double getTotalWeight() {
        try {
            return Double.valueOf(TotalWeight);
        } catch (NumberFormatException e) {
            Timber.e(e);
            return 0.0;
        } catch (Throwable e) {
            return 0.0;
        }
    }

    /**
     * Decodes the stored JSON element into a UserAddress on every call, using a new Gson instance.
     * A JsonSyntaxException is swallowed and yields null, so callers must handle a null address.
     */
    public UserAddress getUserAddress() {
        UserAddress ua = null;
        try {
            ua = new Gson().fromJson(UserAddress, UserAddress.class);
        } catch (JsonSyntaxException ignore) {
        }
        return ua;
    }

    /**
     * Unlike the getters above, only NumberFormatException and NullPointerException are caught
     * here, and both are logged; any other throwable propagates.
     */
    public double getTotalCost() {
        try {
            return Double.valueOf(TotalCost);
        } catch (NumberFormatException | NullPointerException e) {
            Timber.e(e);
            return 0.0;
        }
    }

    public double getCartCost() {
        try {
            return Double.valueOf(CartCost);
        } catch (NumberFormatException | NullPointerException e) {
            Timber.e(e);
            return 0.0;
        }
    }

    /**
     * Reads DeliveryIntervalBegin in the server layout of year-month-day hours:minutes:seconds. It
     * then switches the same formatter to a day plus full month name pattern for output, in the
     * default locale. An unparseable value is logged and gives an empty string.
     */
    @SuppressWarnings("WeakerAccess")
    public String getDeliveryDateStr() {
        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = format.parse(DeliveryIntervalBegin);
            format.applyLocalizedPattern("dd MMMM");
            return new StringBuilder()
                    .append(format.format(date))
                    .toString();
        } catch (ParseException e) {
            Timber.e(e);
        }
        return "";
    }

    /**
     * Uses the device clock and time zone through DateUtils.isToday.
     */
    public static boolean isToday(Date date) {
        return DateUtils.isToday(date.getTime());
    }

    /**
     * Shifts the date back by one day and asks whether the result falls today, which holds when
     * the date lies in the next calendar day.
     */
    public static boolean isTomorrow(Date date) {
        return DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Price is a primitive, so it reads 0.0 when the backend omits it, while the two boxed fields
     * stay null when absent.
     */
    public static class Delivery implements Serializable {

        @SerializedName("Price")
        private double price;

        @SerializedName("NextPrice")
        private Double nextPrice;

        @SerializedName("BasketTotalForNextPrice")
        private Double basketTotalForNextPrice;

        public boolean PassRequired;

        /**
         * Возвращает цену доставки.
         *
         * @return цена, не {@code null}
         */
        public double getPrice() {
            return price;
        }

        /**
         * Возвращает следующую цену доставки, если имеет смысл заказывать больше товаров.
         * Если {@code null} - то следующей цены нет {@link #getBasketTotalForNextPrice()}.
         *
         * @return следующая цена, может быть {@code null}
         */
        public Double getNextPrice() {
            return nextPrice;
        }

        /**
         * Возвращает текущую суммы заказа для рассчета следующей цены доставки.
         *
         * @return сумма, не {@code null}, если также есть следующая цена
         * {@link #getNextPrice()}
         */
        public Double getBasketTotalForNextPrice() {
            return basketTotalForNextPrice;
        }

        public boolean DontCallDoor;
        public boolean DeliveryPremature;
    }

    /**
     * One promo code action applied to the cart, with every value arriving as a string.
     */
    public static class PromocodeAction implements Serializable {

        public String Id;
        public String ActionType;
        public String Discount;
        public String DiscountType;
        public String MinCost;
        public String FreeDelivery;

        /**
         * Returns the raw Discount text, with "" in place of null, while getDiscount parses the
         * same field to a number.
         */
        public String getDiscountByPromocode() {
            return Discount != null ? Discount : "";
        }

        public String getDiscountType() {
            return DiscountType != null ? DiscountType : "";
        }

        public double getDiscount() {
            try {
                return Double.valueOf(Discount);
            } catch (NumberFormatException e) {
                Timber.e(e);
                return 0.0;
            } catch (Throwable e) {
                return 0.0;
            }
        }

        public double getMinCost() {
            try {
                return Double.valueOf(MinCost);
            } catch (NumberFormatException e) {
                Timber.e(e);
                return 0.0;
            } catch (Throwable e) {
                return 0.0;
            }
        }

        /**
         * Only the exact string "1" counts as free delivery; "true", " 1" or null all give false.
         */
        public boolean isFreeDelivery() {
            return "1".equals(FreeDelivery);
        }
    }
}
