/*
 * Product model filled by Gson from the API, with most numbers kept as strings and parsed on
 * demand by getters that log a bad value and fall back to a default (0, or 1 for the minimum sale
 * quantity). Price labels and the minimal unit are picked from GoodsUnitList by scanning units in
 * the fixed order шт, кг, г, where a later match overwrites an earlier one. canIncreaseQuantity
 * and decreaseQuantity change InCartCount in steps of the minimum sale quantity or the fold
 * quantity from saleLimit, and clamp it to MaxSaleQuantity and Count. Sorting through compareTo
 * puts higher Position first.
 */
package ru.torletor.lentochka.api.body;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.serializers.ModelVariantsDeserializer;

import timber.log.Timber;

public class GoodsItem implements Comparable<GoodsItem>, Serializable {
    public static final String IMAGE_SIZE_TEMPLATE = "{size}";
    private static final long serialVersionUID = -7450977430790942182L;

    public String Id;
    public String Name;

    public String PreorderCount;
    public String PreorderId;
    public String Price;
    public String OldPrice;
    public String NetWeight;
    public int InCartCount;
    @SerializedName("ImageUrl")
    public String imageResampleUrlTemplate;
    public String IconBig;
    public String IconText;
    public String Description;
    public String SaleUnit;
    public String Url;
    public String Barcode;
    public int GoodsCategoryId;
    @SerializedName("IsWeight")
    private boolean isWeight;
    public String SizeHeight;
    public String SizeLength;
    public String SizeWidth;
    public String StarPrice;
    public String StarsCountInBasket;
    public String StarsCountPurchased;
    public String DefaultCategoryName;
    public int RootCategoryId;
    public String RootCategoryName;

    public int FavoriteCategoryId;
    public int Position;

    public Rating Rating;

    /**
     * Field initializers like this one may not run when Gson builds the object, because the class
     * has no no-argument constructor and Gson then allocates it without calling one; that is why
     * the getters still check these lists and strings for null.
     */
    public ArrayList<GoodsUnit> GoodsUnitList = new ArrayList<>();

    public ArrayList<String> CrosslinksGoodsIds = new ArrayList<>();

    public ArrayList<String> SuggestsGoodsIds = new ArrayList<>();

    public ArrayList<String> AlternativesGoodsIds = new ArrayList<>();

    public ArrayList<Image> Images = new ArrayList<>();

    public boolean SubscribeEmail;
    public boolean SubscribeSMS;

    public boolean isEmpty = false;

    /**
     * Kept as text; getMinSaleQuantity reads it as an int and gives 1 when it is null or not a
     * number.
     */
    public String MinSaleQuantity = "1";

    /**
     * "0" means no upper limit: getMaxSaleQuantity also maps values above 999 to 0, and
     * canIncreaseQuantity only clamps when the maximum is positive.
     */
    public String MaxSaleQuantity = "0";

    /**
     * When positive, canIncreaseQuantity caps InCartCount at this value after the max sale
     * quantity check; 0 leaves it uncapped.
     */
    public int Count;

    @SerializedName("IsAlcohol")
    private boolean isAlcohol;
    @SerializedName("IsTobacco")
    private boolean isTobacco;

    public ArrayList<GoodsSelector> Selector = new ArrayList<>();

    public String ModelId = "";

    public ArrayList<GoodsProperty> PropertyList = new ArrayList<>();

    public String MulticardSelectedId;

    public String OriginalId;

    private boolean selected;

    @SerializedName("Preorder")
    public boolean preorder;
    @SerializedName("PreorderDate")
    public String preorderDeliveryDate;
    @SerializedName("Expired")
    public boolean Expired;
    @SerializedName("AbleAddLiked")
    public boolean ableLiked;
    @SerializedName("IsLiked")
    public boolean isLiked;
    @SerializedName("ExpirationDate")
    public String ExpirationDate;
    @SerializedName("sale_limit")
    public SaleLimit saleLimit;
    /**
     * UI state changed only through expandCartButton and collapseCartButton; starts collapsed.
     */
    private boolean isCartButtonExpanded = false;

    @SerializedName("Tooltip")
    public Tooltip tooltip;

    /**
     * Variants of this model are read by ModelVariantsDeserializer instead of Gson's default list
     * handling.
     */
    @JsonAdapter(value = ModelVariantsDeserializer.class)
    public ArrayList<GoodsItem> ModelVariants;

    /**
     * Задаёт/возвращает Id товара
     */
    public String getId() {
        return Id;
    }
    public void setId(String id) {
        this.Id = id;
    }

    public int getInCartCount() {
        return InCartCount;
    }
    public void setInCartCount(int amount) {
        this.InCartCount = amount;
    }

    /**
     * Builds a placeholder that holds only the id and marks itself empty through isEmpty.
     */
    public GoodsItem(String id){
        Id = id;
        isEmpty = true;
    }

    public GoodsItem(boolean isEmpty){
        this.isEmpty = isEmpty;
    }


    public boolean isPreorder() {
        return preorder;
    }

    public void setPreorder(boolean preorder) {
        this.preorder = preorder;
    }

    public boolean isCartButtonExpanded() {
        return isCartButtonExpanded;
    }

    public void expandCartButton() {
        this.isCartButtonExpanded = true;
    }


    public void collapseCartButton() {
        this.isCartButtonExpanded = false;
    }

    /**
     * Parses preorderDeliveryDate with the pattern yyyy-MM-dd using a new formatter on each call;
     * text that does not match is logged and null is returned.
     */
    public Date getPreorderDeliveryDate(){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            return format.parse(preorderDeliveryDate);
        } catch (ParseException e) {
            Timber.e( e);
        }
        return null;
    }

    /**
     * Задаёт/возвращает шаблон URL изображения товара. В шаблоне надо заменить IMAGE_SIZE_TEMPLATE на нужный размер
     */
    public String getImageResampleUrlTemplate() {
        return imageResampleUrlTemplate;
    }

    public void setImageResampleUrlTemplate(String imageResampleUrlTemplate) {
        this.imageResampleUrlTemplate = imageResampleUrlTemplate;
    }

    @Override
    public String toString() {
        return Id;
    }

    public int getRating() {
        if (Rating == null) {
            return 0;
        }
        return Rating.Rate;
    }

    public int getVotes() {
        if (Rating == null) {
            return 0;
        }
        return Rating.Votes;
    }

    /**
     * Prefers the user's own rate when it is positive, otherwise the overall Rate: MyRate 0 with
     * Rate 4 gives 4, MyRate 5 gives 5.
     */
    public int getUserRating() {
        if (Rating == null) {
            return 0;
        }
        if (Rating.MyRate > 0) {
            return Rating.MyRate;
        } else {
            return Rating.Rate;
        }
    }

    public int getMinSaleQuantity() {
        int result = 1;
        try {
            if (MinSaleQuantity != null) {
                result = Integer.valueOf(MinSaleQuantity);
            }
        } catch (NumberFormatException e) {
            Timber.e( e);
        }
        return result;
    }

    /**
     * Examples: "12" gives 12, "1000" gives 0 (read as no limit), and null or "abc" gives 0.
     */
    public int getMaxSaleQuantity() {
        int result = 0;
        try {
            if (MaxSaleQuantity != null) {
                result = Integer.valueOf(MaxSaleQuantity);
                if (result > 999) {
                    result = 0;
                }
            }
        } catch (NumberFormatException e) {
            Timber.e( e);
        }
        return result;
    }

    /**
     * Starts from the raw Price text plus " ₽", reformats it with two decimals, then overwrites it
     * with a per-unit label for every unit named шт, кг or г, so the unit matched last in that
     * order wins. Example: Price "89.9" and a unit named "г" of type "G" priced "12.5" give "12.50
     * ₽/100г". A null Price makes Double.valueOf throw NullPointerException, which is caught,
     * leaving "0 ₽"; a failure midway returns the last label built. The decimal separator follows
     * the default locale.
     */
    public String getPriceForMinimalUnit() {
        String priceString = (Price == null ? "0" : Price) + " ₽";
        String[] unitTypes = new String[] {"шт", "кг", "г"};
        try {
            NumberFormat formatDecimal = new DecimalFormat("#0.00");
            priceString = (formatDecimal.format(Double.valueOf(Price)) + " ₽");
            if (GoodsUnitList != null) {
                for (String unitType : unitTypes) {
                    for (GoodsUnit unit : GoodsUnitList) {
                        if (unit.UnitName.equals(unitType)) {
                            String unitTypeString = unit.UnitType.equals("G") ? "100" + unit.UnitName : unit.UnitName;
                            priceString = (formatDecimal.format(Double.valueOf(unit.Price)) + " ₽/" + unitTypeString);
                        }
                    }
                }
            }
        } catch (NullPointerException | NumberFormatException e) {
            Timber.e( e);
        }
        return priceString;
    }

    /**
     * Returns the UnitType of the unit that the price labels use, with the same шт, кг, г order
     * where later matches win; empty when no unit has one of those names.
     */
    public String getMinUnit() {
        String unitType = "";
            String[] unitTypes = new String[] {"шт", "кг", "г"};
            if (GoodsUnitList != null) {
                for (String unitName : unitTypes) {
                    for (GoodsUnit unit : GoodsUnitList) {
                        if (unitName.equals(unit.UnitName)) {
                            unitType = unit.UnitType;
                        }
                    }
                }
            }
        return unitType;
    }

    /**
     * Returns the name of the first unit in list order whose UnitType equals getMinUnit(), or an
     * empty string when none does.
     */
    public String getMinUnitName() {
        if (GoodsUnitList != null) {
            for (GoodsUnit unit : GoodsUnitList) {
                if (getMinUnit().equals(unit.UnitType)) {
                    return unit.UnitName;
                }
            }
        }
        return "";
    }

    public boolean isWeight() {
        return isWeight;
    }

    /**
     * Same unit selection and formatting as getPriceForMinimalUnit, applied to OldPrice and to
     * each unit's OldPrice.
     */
    public String getOldPriceForMinimalUnit() {
        NumberFormat formatDecimal = new DecimalFormat("#0.00");
        String[] unitTypes = new String[] {"шт", "кг", "г"};
        String priceString = (OldPrice == null ? "0" : OldPrice) + " ₽";
        try {
            priceString = (formatDecimal.format(Double.valueOf(OldPrice)) + " ₽");
            if (GoodsUnitList != null) {
                for (String unitType : unitTypes) {
                    for (GoodsUnit unit : GoodsUnitList) {
                        if (unit.UnitName.equals(unitType)) {
                            String unitTypeString = unit.UnitType.equals("G") ? "100" + unit.UnitName : unit.UnitName;
                            priceString = (formatDecimal.format(Double.valueOf(unit.OldPrice)) + " ₽/" + unitTypeString);
                        }
                    }
                }
            }
        } catch (NullPointerException | NumberFormatException e) {
            Timber.e( e);
        }
        return priceString;
    }

    /**
     * Produces the count, " x ", then AppUtils' rendering of the parsed price.
     */
    public String getQuantity() {
        return InCartCount + " x " + AppUtils.getPrice(getPrice(), "");
    }

    public double getPrice() {
        double result = 0;
        try {
            if (Price != null) {
                result = Double.valueOf(Price);
            }
        } catch (NumberFormatException e) {
            Timber.e( e);
        }
        return result;
    }

    /**
     * OldPrice minus Price, never below 0: "120" and "99.5" give 20.5, an old price lower than the
     * current one gives 0, and a missing string gives 0.
     */
    public double getDiscount() {
        double result = 0;
        try {
            if (Price != null & OldPrice != null) {
                result = Math.max(Double.valueOf(OldPrice) - Double.valueOf(Price), 0);
            }
        } catch (NumberFormatException e) {
            Timber.e( e);
        }
        return result;
    }

    public double getOldPrice() {
        double result = 0;
        try {
            if (OldPrice != null) {
                result = Double.valueOf(OldPrice);
            }
        } catch (NumberFormatException e) {
            Timber.e( e);
        }
        return result;
    }

    public double getNetWeight() {
        double result = 0;
        try {
            if (NetWeight != null) {
                result = Double.valueOf(NetWeight);
            }
        } catch (NumberFormatException e) {
            Timber.e( e);
        }
        return result;
    }

    public int getPreorderCount() {
        int result = 0;
        try {
            if (PreorderCount != null) {
                result = Integer.valueOf(PreorderCount);
            }
        } catch (NumberFormatException e) {
            Timber.e( e);
        }
        return result;
    }

    public static class Rating implements Serializable {
        private static final long serialVersionUID = 33138512383779635L;

        public int Rate;
        public int Votes;
        public int MyRate;
    }

    /**
     * UnitType "G" makes the price labels show the price per 100 of UnitName.
     */
    public class GoodsUnit implements Serializable {
        private static final long serialVersionUID = -1733178142360088353L;

        public String Price;
        public String OldPrice;
        public String UnitName;
        public String UnitType;
    }

    public class Tooltip implements Serializable {
        public String text;
        public String urlTitle;
        public String urlHref;
    }

    public static class Image implements Serializable {
        public String ResampleUrl;
    }

    /**
     * The arguments are swapped relative to natural order, so sorting yields descending Position:
     * items at 1 and 5 come out as 5, 1.
     */
    @Override
    public int compareTo(GoodsItem item) {
        return Integer.compare(item.Position, Position);
    }

    /**
     * Step size once the minimum is reached; any failure, including a null saleLimit or
     * non-numeric text, gives 1.
     */
    public int foldQuantity(){
        try {
            return Integer.parseInt(saleLimit.getFoldQuantity());
        }catch (Exception e){
            return 1;
        }
    }

    /**
     *
     * @return true если увеличение числа допустимо
     */
    public boolean canIncreaseQuantity() {
        // Changes InCartCount before checking the limits, so a false result still leaves the
        // clamped value in place. Below the minimum the count jumps by the minimum, otherwise by
        // the fold quantity; the max sale quantity is applied before Count. Example with minimum
        // 3, fold 2 and max 6: 0 becomes 3, 3 becomes 5, and 5 becomes 7, clamped to 6 with false.
        if (this.InCartCount >= this.getMinSaleQuantity()) {
            this.InCartCount += foldQuantity();
        } else {
            this.InCartCount += this.getMinSaleQuantity();
        }
        if (this.getMaxSaleQuantity() > 0 && this.InCartCount > this.getMaxSaleQuantity()) {
            this.InCartCount = this.getMaxSaleQuantity();
            return false;
        }
        if (this.Count > 0 && this.InCartCount > this.Count) {
            this.InCartCount = this.Count;
            return false;
        }
        return true;
    }

    public void decreaseQuantity() {
        // Mirror of the increase step: above the minimum it removes the fold quantity, at or below
        // it removes the whole minimum, so minimum 3 with count 3 goes to 0.
        if (this.InCartCount > this.getMinSaleQuantity()) {
            this.InCartCount -= foldQuantity();
        } else {
            this.InCartCount -= this.getMinSaleQuantity();
        }
    }

    /**
     * For weight goods the total is price × count × net weight, e.g. 200 × 2 × 0.5 = 200;
     * otherwise it is price × count.
     */
    public String getTotalPrice() {
        if (isWeight())
            return AppUtils.getPrice(getPrice() * (getInCartCount() * getNetWeight()), "");
        else
            return AppUtils.getPrice(getPrice() * (getInCartCount()), "");

    }

    /**
     * For weight goods the limit is shown as the max sale quantity times net weight followed by
     * getMinUnitName(); otherwise the bare number, which is 0 when there is no limit.
     */
    public String getMaxCount() {
        if (isWeight())
            return String.format("%s %s",
                    AppUtils.getNetWeight(getMaxSaleQuantity() * getNetWeight()),
                    getMinUnitName());
        else
            return String.valueOf(getMaxSaleQuantity());
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * True when either the alcohol or the tobacco flag from the JSON is set.
     */
    public boolean isAdultGood() {
        return isAlcohol() ||isTobacco();
    }

    public boolean isAlcohol() {
        return isAlcohol;
    }
    public boolean isTobacco() {
        return isTobacco;
    }
}
