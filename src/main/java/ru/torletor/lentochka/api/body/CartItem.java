/*
 * Describes one line of a cart. Prices and sale limits are kept as strings and parsed on demand,
 * with fallback values on bad input.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;

import ru.torletor.lentochka.AppUtils;

import timber.log.Timber;

public class CartItem implements Serializable {

    public String GoodsItemId;
    public int Quantity;
    public String BasicUnit;
    public String Name;
    public String Price;
    public String PriceTotal;
    public int Denominator;
    public int Numerator;
    public String ImageBigUrl;
    public String ImageSmallUrl;
    public String ImageHighUrl;
    public String MaxSaleQuantity;
    public String MinSaleQuantity;
    public int InStockCount;
    public String SaleUnit;
    public String BasePrice;
    public String ErrorCode;

    public CartItem() {
    }

    /**
     * Builds display text from the quantity, " x " and the unit price formatted by
     * AppUtils.getPrice; with Quantity 3 it starts with "3 x ".
     */
    public String getQuantity() {
        return String.valueOf(Quantity) + " x " + AppUtils.getPrice(getPrice(), "");
    }

    /**
     * A malformed price is logged and gives 0.0, while null gives 0.0 silently.
     */
    public double getPrice() {
        try {
            return Double.valueOf(Price);
        } catch (NumberFormatException e) {
            Timber.e(e);
            return 0.0;
        } catch (Throwable e) {
            return 0.0;
        }
    }

    public double getBasePrice() {
        try {
            return Double.valueOf(0.0);
        } catch (NumberFormatException e) {
            Timber.e(e);
            return 0.0;
        } catch (Throwable e) {
            return 0.0;
        }
    }

    public double getPriceTotal() {
        try {
            return Double.valueOf(PriceTotal);
        } catch (NumberFormatException e) {
            Timber.e(e);
            return 0.0;
        } catch (Throwable e) {
            return 0.0;
        }
    }

    /**
     * Falls back to 1 when MinSaleQuantity is null or not an integer; only the malformed case is
     * logged.
     */
    public int getMinSaleQuantity() {
        try {
            return Integer.valueOf(MinSaleQuantity);
        } catch (NumberFormatException e) {
            Timber.e(e);
            return 1;
        } catch (Throwable e) {
            return 1;
        }
    }

    /**
     * Values above 999 return 0, the same result as a parse failure. So "1000" gives 0 while "12"
     * gives 12.
     */
    public int getMaxSaleQuantity() {
        try {
            int value = Integer.valueOf(MaxSaleQuantity);
            if (value > 999) {
                return 0;
            }
            return value;
        } catch (NumberFormatException e) {
            Timber.e(e);
            return 0;
        } catch (Throwable e) {
            return 0;
        }
    }
}
