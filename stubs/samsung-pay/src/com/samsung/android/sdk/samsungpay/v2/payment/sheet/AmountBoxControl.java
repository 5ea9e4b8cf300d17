// Stand-in for the Samsung Pay SDK v2 (com.samsung.android.sdk.samsungpay.v2), which is not served: the
// amount box of the custom payment sheet: line items and the total, in one currency.
package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

import java.util.LinkedHashMap;
import java.util.Map;

public class AmountBoxControl extends SheetControl {
    private final String currencyCode;
    private final Map<String, Item> items = new LinkedHashMap<>();
    private double amountTotal;
    private String totalDisplayOption;

    public AmountBoxControl(String controlId, String currencyCode) {
        super(controlId);
        this.currencyCode = currencyCode;
    }

    public void addItem(String id, String title, double price, String extraPrice) {
        if (items.containsKey(id)) {
            throw new IllegalArgumentException("item " + id + " is already in the amount box");
        }
        items.put(id, new Item(title, price, extraPrice));
    }

    public void updateValue(String id, double price) {
        Item item = items.get(id);
        if (item == null) {
            throw new IllegalArgumentException("no item " + id + " in the amount box");
        }
        item.price = price;
    }

    public void setAmountTotal(double amountTotal, String displayOption) {
        this.amountTotal = amountTotal;
        this.totalDisplayOption = displayOption;
    }

    public double getAmountTotal() {
        return amountTotal;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    private static final class Item {
        final String title;
        double price;
        final String extraPrice;

        Item(String title, double price, String extraPrice) {
            this.title = title;
            this.price = price;
            this.extraPrice = extraPrice;
        }
    }
}
