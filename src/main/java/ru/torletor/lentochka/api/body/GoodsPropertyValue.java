/*
 * One choice of a filter property, keeping its selection as the string "1" or "0" as the API sends
 * it, with a copy constructor used by the deep copy in GoodsProperty.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;

import timber.log.Timber;

public class GoodsPropertyValue implements Serializable {
    public String Id;

    public String Value;

    public String Selected;

    public String GoodsPropertyId;

    public GoodsPropertyValue() {
    }

    public GoodsPropertyValue(GoodsPropertyValue propertyValue) {
        Id = propertyValue.Id;
        Value = propertyValue.Value;
        Selected = propertyValue.Selected;
        GoodsPropertyId = propertyValue.GoodsPropertyId;
    }

    /**
     * Only the exact string "1" counts as selected.
     */
    public boolean isSelected() {
        return Selected.equals("1");
    }

    public double getValue() {
        double result = 0;
        try {
            // A comma decimal is accepted: "2,5" becomes 2.5; non-numeric text is logged and gives
            // 0.
            result = Double.parseDouble(Value.replace(",", "."));
        } catch (NumberFormatException e) {
            Timber.e( e);
        }
        return result;
    }

    public void setSelected(boolean selected) {
        if (selected) {
            Selected = "1";
        } else {
            Selected = "0";
        }
    }
}
