/*
 * Filter property from the catalogue whose PropertyTypeId picks how the current selection is
 * summarised: a range shown as first and last selected value, a multi checkbox listing selected
 * values, or a single checkbox shown by its title. Its values come either from the flat list
 * grouped by GoodsItemList.initFilter or from the copy constructor.
 */
package ru.torletor.lentochka.api.body;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;

import timber.log.Timber;

public class GoodsProperty implements Serializable {
    public String Id;

    public String Title;

    public String Value;

    public String PropertyCatalogueOrdering;

    public String PropertyCatalogueVisible;

    public String PropertyTypeId;

    public String ValueId;

    public ArrayList<GoodsPropertyValue> GoodsPropertyValueList = new ArrayList<>();

    public static final int PROPERTY_TYPE_RANGE = 1;
    public static final int PROPERTY_TYPE_CHECKBOX_MULTI = 2;
    public static final int PROPERTY_TYPE_CHECKBOX_SINGLE = 3;

    public GoodsProperty() {
    }

    /**
     * Copies Id, Title and PropertyTypeId and makes a fresh GoodsPropertyValue for every value, so
     * changing the selection on the copy leaves the source untouched; Value, ValueId,
     * PropertyCatalogueOrdering and PropertyCatalogueVisible stay null.
     */
    public GoodsProperty(GoodsProperty property) {
        Id = property.Id;
        Title = property.Title;
        PropertyTypeId = property.PropertyTypeId;
        for (GoodsPropertyValue propertyValue : property.GoodsPropertyValueList) {
            GoodsPropertyValueList.add(new GoodsPropertyValue(propertyValue));
        }
    }

    /**
     * Accepts "1" or "true"; a null flag throws NullPointerException on equals, which is caught
     * and read as hidden.
     */
    public boolean isVisible() {
        try {
            return PropertyCatalogueVisible.equals("1") || PropertyCatalogueVisible.equals("true");
        } catch (NullPointerException e) {
            Timber.e( e);
            return false;
        }
    }

    public String getId(){
        return this.Id;
    }

    /**
     * Gives -1 for null or non-numeric text, since Integer.parseInt throws NumberFormatException
     * for both; -1 falls to the default branch, so getFilterString returns "".
     */
    public int getPropertyType() {
        int result = -1;
        try {
            result = Integer.parseInt(PropertyTypeId);
        } catch (NumberFormatException e) {
            Timber.e( e);
        }
        return result;
    }

    /**
     * Example: a range with values 100, 200, 500 and selection on 200 and 500 gives "Title:200 -
     * 500"; a multi checkbox with nothing selected gives ""; a single checkbox gives the Title
     * only when its first value is selected.
     */
    public String getFilterString() {
        String result = "";
        switch (getPropertyType()) {
            case PROPERTY_TYPE_RANGE:
                result = Title + ":" + getRangeHeader();
                break;
            case PROPERTY_TYPE_CHECKBOX_MULTI:
                String s = getMulticheckboxHeader();
                if (!TextUtils.isEmpty(s)) {
                    result = Title + ":" + s;
                }
                break;
            case PROPERTY_TYPE_CHECKBOX_SINGLE:
                try {
                    if (GoodsPropertyValueList.get(0).isSelected()) {
                        result = Title;
                    }
                }catch (IndexOutOfBoundsException e){
                    // нет значений — фильтр не задан
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Scans from the start but stops before the last element, so the last value alone never sets
     * the minimum; with nothing selected the result is 0, the start of the full range.
     */
    public int getMinRangeIndex() {
        int result = 0;
        for (int i = 0; i < GoodsPropertyValueList.size() - 1; i++) {
            if (GoodsPropertyValueList.get(i).isSelected()) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Scans down to index 1 only, so a selection at index 0 alone leaves the default last index: 5
     * values with only index 0 selected give 0 to 4. An empty list gives -1.
     */
    public int getMaxRangeIndex() {
        int result = GoodsPropertyValueList.size() - 1;
        for (int i = GoodsPropertyValueList.size() - 1; i > 0; i--) {
            if (GoodsPropertyValueList.get(i).isSelected()) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * With values 10, 20, 30 and only 20 selected both indexes are 1, giving "20 - 20"; an empty
     * list makes the max index -1 and the header "".
     */
    public String getRangeHeader() {
        int minIndex = getMinRangeIndex();
        int maxIndex = getMaxRangeIndex();
        String result = "";
        if (minIndex >= 0 && maxIndex >= 0) {
            result = MessageFormat.format("{0} - {1}", GoodsPropertyValueList.get(minIndex).Value, GoodsPropertyValueList.get(maxIndex).Value);
        }
        return result;
    }

    public String getSingleCheckbboxHeader() {
        if ((GoodsPropertyValueList != null) && (GoodsPropertyValueList.size() > 0)) {
            return GoodsPropertyValueList.get(0).Value;
        } else {
            return Title;
        }
    }

    /**
     * Joins the selected values in list order with ", ", e.g. "a, b"; empty when nothing is
     * selected.
     */
    public String getMulticheckboxHeader() {
        StringBuffer stringBuffer = new StringBuffer();
        for (GoodsPropertyValue propertyValue : GoodsPropertyValueList) {
            if (propertyValue.isSelected()) {
                if (stringBuffer.length() > 0) {
                    stringBuffer.append(", ");
                }
                stringBuffer.append(propertyValue.Value);
            }
        }
        return stringBuffer.toString();
    }
}
