/*
 * Gathers promotion data: promotions, their categories, goods links with positions, goods items,
 * and sets with their goods lists and goods items. Promoaction is an expandable parent whose
 * children are its categories. It reformats its "yyyy-MM-dd" Start and Finish strings for display
 * and builds Russian period, remaining-time and goods-count texts from app resources. The outer
 * methods sort the goods links by Position and join their goods ids with commas, either all of
 * them or those of one category. addAllCategoriesToBeginning prepends an "Все" category whose
 * empty id getIdsFromCategory matches against goods that have no category.
 */
package ru.torletor.lentochka.api.body;

import android.text.TextUtils;

import com.bignerdranch.expandablerecyclerview.model.Parent;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.api.serializers.BooleanSerializer;

import timber.log.Timber;

public class PromoactionList implements Serializable {
    public ArrayList<Promoaction> PromoactionList = new ArrayList<>();
    public ArrayList<PromoActionCategory> PromoactionCategoryList = new ArrayList<>();
    /**
     * Sorted in place by Position each time getAllIds or getIdsFromCategory runs, so its order
     * changes after either call.
     */
    public ArrayList<PromoactionGoods> PromoactionGoodsList = new ArrayList<>();
    public ArrayList<GoodsItem> PromoactionGoodsItemList = new ArrayList<>();
    public ArrayList<ProductSet> SetList = new ArrayList<>();
    public ArrayList<ProductToSetMap> SetGoodsList = new ArrayList<>();
    public ArrayList<GoodsItem> SetGoodsItemList = new ArrayList<>();

    public static class Promoaction implements Parent<PromoActionCategory>, Serializable {
        private static final long serialVersionUID = 3426259785776769672L;
        /**
         * Pattern of the Start and Finish strings. Each parse builds a new SimpleDateFormat from
         * it in the default locale.
         */
        public static final String servetTimeFormat = "yyyy-MM-dd";
        /**
         * Display pattern shared by every Promoaction, with its locale fixed when the class loads.
         * getStartTime and getPeriodTime use it.
         */
        public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

        public static final SimpleDateFormat dateFormatT = new SimpleDateFormat("dd hh yyyy", Locale.getDefault());

        public String Id;
        public String Name;
        public String Start;
        public String Finish;
        public String Rules;
        public String Description;
        public String Image;
        public String BannerImage;
        public int Position;
        public int GoodsCount;
        public String YoutubeUrl;
        @SerializedName("IsParticipant")
        @JsonAdapter(BooleanSerializer.class)
        public boolean isParticipant;
        @SerializedName("FileRules")
        public String FileRules;
        @SerializedName("FileParticipants")
        public String FileParticipants;
        @SerializedName("FileWinners")
        public String FileWinners;
        @SerializedName("Url")
        public String url;
        @SerializedName("ShowParticipateButton")
        @JsonAdapter(BooleanSerializer.class)
        public boolean showParticipateButton;

        /**
         * Has no SerializedName, so Gson uses the field name itself as the key. setExpanded also
         * writes it, and isInitiallyExpanded reads it.
         */
        @JsonAdapter(BooleanSerializer.class)
        public boolean isExpanded = false;
        public ArrayList<PromoActionCategory> actionSubcategories = new ArrayList<>();

        public boolean isEmpty = false;


        /**
         * Sets only isEmpty and Id. Start and Finish stay null until filled, and the date methods
         * parse them. equals needs a non-null Id.
         */
        public Promoaction(boolean isEmpty, String Id) {
            this.isEmpty = isEmpty;
            this.Id = Id;
        }

        /**
         * Returns the stored list itself, so changes made by the caller show up in this object.
         * Only a null field gives a fresh empty list, and that list is not stored.
         */
        @Override
        public List<PromoActionCategory> getChildList() {
            if (actionSubcategories != null) {
                return actionSubcategories;
            }


            return new ArrayList<PromoActionCategory>();
        }

        @Override
        public boolean isInitiallyExpanded() {
            return isExpanded;
        }

        public void setExpanded(boolean expanded) {
            isExpanded = expanded;
        }

        /**
         * Converts Start from the server pattern to dateFormat. A string that does not parse is
         * logged through Timber and gives an empty string.
         */
        public String getStartTime() {
            try {
                Date d1 = new SimpleDateFormat(servetTimeFormat, Locale.getDefault()).parse(Start);

                return dateFormat.format(d1);

            } catch (ParseException e) {
                Timber.e(e);
                return "";
            }
        }

        /**
         * Static, so it needs no instance, but it does need the running application for resources.
         * Above 20, outside 11 to 14 of each hundred, the last digit picks the form: 21 and 31 use
         * _1, 22 to 24 use _2, the rest the plain form. 0, 5 to 20 and 111 to 114 use the plain form.
         */
        public static String getTotalCount(int groupChildCount) {
            if (groupChildCount > 20 && (groupChildCount % 100 < 11 || groupChildCount % 100 > 14)) {
                switch (groupChildCount % 10) {
                    case 1:
                        return UtkonosApplication.getApp().getString(R.string.txt_action_goods_count_1, groupChildCount);
                    case 2:
                    case 3:
                    case 4:
                        return UtkonosApplication.getApp().getString(R.string.txt_action_goods_count_2, groupChildCount);
                    default:
                        return UtkonosApplication.getApp().getString(R.string.txt_action_goods_count, groupChildCount);
                }
            } else {
                switch (groupChildCount) {
                    case 1:
                        return UtkonosApplication.getApp().getString(R.string.txt_action_goods_count_1, groupChildCount);
                    case 2:
                    case 3:
                    case 4:
                        return UtkonosApplication.getApp().getString(R.string.txt_action_goods_count_2, groupChildCount);
                    default:
                        return UtkonosApplication.getApp().getString(R.string.txt_action_goods_count, groupChildCount);
                }
            }
        }

        /**
         * Formats Start and Finish the same way as getStartTime and passes them as the two
         * arguments of the date_action_period resource. If either one fails to parse, the error is
         * logged and the result is an empty string.
         */
        public String getPeriodTime() {
            try {
                return UtkonosApplication.getApp().
                        getString(R.string.date_action_period,
                                dateFormat.format(new SimpleDateFormat(servetTimeFormat, Locale.getDefault()).parse(Start)),
                                dateFormat.format(new SimpleDateFormat(servetTimeFormat, Locale.getDefault()).parse(Finish)));


            } catch (ParseException e) {
                Timber.e(e);
                return "";
            }
        }


        /**
         * Builds the days and hours from now to the end of the Finish day; Finish parses to
         * midnight at the start of that day. Example: if Finish midnight is 13.5 hours away,
         * daysBetween sees 37.5 hours and gives 1, and hoursBetween gives 37 % 24 = 13, so the
         * text is "1 день, 13 часов". A parse failure is logged and gives an empty string.
         */
        public String getRemainingTime() {

            StringBuilder sHours = new StringBuilder();
            StringBuilder sDays = new StringBuilder();

            try {
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTime(new SimpleDateFormat(servetTimeFormat, Locale.getDefault()).parse(Finish));
                GregorianCalendar cc = new GregorianCalendar();
                // One day is added to Finish to count to the end of its day, so the 38-hour case
                // above counts as 2 days.
                int numberDays = daysBetween(cc.getTime(), new Date(calendar.getTimeInMillis() + TimeUnit.DAYS.toMillis(1)));
                int numberHours = hoursBetween(cc.getTime(), calendar.getTime());


                // Covers each hour value from 0 to 23. Once the end of the Finish day has passed,
                // the value is negative, matches no case, and leaves the hours part empty.
                switch (numberHours) {
                    case 0:
                        sHours.append("менее часа");

                        break;
                    case 1:
                    case 21:
                        sHours.append(numberHours).append(" час");
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 22:
                    case 23:
                        sHours.append(numberHours).append(" часа");
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                        sHours.append(numberHours).append(" часов");
                        break;
                }

                // From 20 on, outside 11 to 14 of each hundred, the last digit decides: 21 gives
                // "день", 22 gives "дня", 20, 25 and 111 give "дней".
                if (numberDays >= 20 && (numberDays % 100 < 11 || numberDays % 100 > 14)) {
                    switch (numberDays % 10) {
                        case 1:
                            sDays.append(numberDays).append(" день").append(", ").append(sHours.toString());
                            break;
                        case 2:
                        case 3:
                        case 4:
                            sDays.append(numberDays).append(" дня").append(", ").append(sHours.toString());
                            break;
                        default:
                            sDays.append(numberDays).append(" дней").append(", ").append(sHours.toString());
                            break;
                    }
                } else {
                    // 0 shows the hours alone, 1 takes "день", 2 to 4 take "дня", and 5 to 19 and
                    // negatives take "дней".
                    switch (numberDays) {
                        case 0:
                            sDays.append(sHours.toString());
                            break;
                        case 1:
                            sDays.append(numberDays).append(" день").append(", ").append(sHours.toString());
                            break;
                        case 2:
                        case 3:
                        case 4:
                            sDays.append(numberDays).append(" дня").append(", ").append(sHours.toString());
                            break;
                        default:
                            sDays.append(numberDays).append(" дней").append(", ").append(sHours.toString());
                            break;
                    }
                }


            } catch (ParseException e) {
                Timber.e(e);
            }
            return sDays.toString();

        }

        /**
         * Whole days from d1 to d2, truncated toward zero: 37.5 hours gives 1 and minus 5 hours
         * gives 0. It divides by 86,400,000 ms, so it counts 24-hour spans, not calendar days.
         */
        public int daysBetween(Date d1, Date d2) {
            return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
        }

        /**
         * Adds one day to d2 before dividing, giving the hour part of the time to the end of d2's
         * day. For example, 13.5 hours to d2 becomes 37 hours, and 37 % 24 = 13. A negative span
         * gives a negative remainder.
         */
        public int hoursBetween(Date d1, Date d2) {
            return (int) ((d2.getTime() + TimeUnit.DAYS.toMillis(1) - d1.getTime()) / (1000 * 60 * 60) % 24);
        }

        /**
         * Compares every instance field, including isExpanded and isEmpty, so expanding one of two
         * otherwise equal promotions makes them unequal. The category lists are compared with
         * List.equals. PromoActionCategory defines no equals of its own, so its elements match
         * only by identity.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Promoaction that = (Promoaction) o;
            return Position == that.Position &&
                    GoodsCount == that.GoodsCount &&
                    isParticipant == that.isParticipant &&
                    showParticipateButton == that.showParticipateButton &&
                    isExpanded == that.isExpanded &&
                    isEmpty == that.isEmpty &&
                    Id.equals(that.Id) &&
                    Objects.equals(Name, that.Name) &&
                    Objects.equals(Start, that.Start) &&
                    Objects.equals(Finish, that.Finish) &&
                    Objects.equals(Rules, that.Rules) &&
                    Objects.equals(Description, that.Description) &&
                    Objects.equals(Image, that.Image) &&
                    Objects.equals(BannerImage, that.BannerImage) &&
                    Objects.equals(YoutubeUrl, that.YoutubeUrl) &&
                    Objects.equals(FileRules, that.FileRules) &&
                    Objects.equals(FileParticipants, that.FileParticipants) &&
                    Objects.equals(FileWinners, that.FileWinners) &&
                    Objects.equals(url, that.url) &&
                    Objects.equals(actionSubcategories, that.actionSubcategories);
        }

        /**
         * Hashes the same fields that equals compares, so equal promotions hash alike. Changing
         * isExpanded or the category list changes the hash.
         */
        @Override
        public int hashCode() {
            return Objects.hash(Id, Name, Start, Finish, Rules, Description, Image, BannerImage, Position, GoodsCount, YoutubeUrl,
                    isParticipant, FileRules, FileParticipants, FileWinners, url, showParticipateButton, isExpanded, actionSubcategories, isEmpty);
        }
    }

    /**
     * Sorts the goods links by Position, then joins their GoodsItemId values with commas:
     * positions 2 and 1 holding "b" and "a" give "a,b". A comma is added only once the buffer
     * holds text, so an empty first id adds neither an entry nor a comma. An empty list gives an
     * empty string.
     */
    public String getAllIds() {
        StringBuffer sb = new StringBuffer();
        Collections.sort(this.PromoactionGoodsList);
        for (PromoactionGoods goods : this.PromoactionGoodsList) {
            if (!TextUtils.isEmpty(sb)) {
                sb.append(",");
            }
            sb.append(goods.GoodsItemId);
        }

        return sb.toString();
    }

    /**
     * Inserts a category named "Все" with an empty id at index 0, and each call adds another one.
     * Its other fields keep their defaults.
     */
    public void addAllCategoriesToBeginning() {

        PromoActionCategory khlebCategory = new PromoActionCategory("", "Все");

        this.PromoactionCategoryList.add(0, khlebCategory);
    }

    /**
     * Sorts the goods like getAllIds, then keeps those in the given category. An empty or null id
     * matches only goods whose PromoactionCategoryId is null or empty; any other id must equal
     * PromoactionCategoryId exactly. Example: id "7" over goods in categories "7", "" and "7"
     * gives the first and third goods ids.
     */
    public String getIdsFromCategory(String id) {
        StringBuffer sb = new StringBuffer();
        Collections.sort(this.PromoactionGoodsList);
        for (PromoactionGoods goods : this.PromoactionGoodsList) {
            // The empty-id case is settled first, and continue skips the exact match below for
            // those goods.
            if (TextUtils.isEmpty(id) && TextUtils.isEmpty(goods.PromoactionCategoryId)) {
                if (!TextUtils.isEmpty(sb)) {
                    sb.append(",");
                }
                sb.append(goods.GoodsItemId);
                continue;
            }

            if (id.equals(goods.PromoactionCategoryId)) {
                if (!TextUtils.isEmpty(sb)) {
                    sb.append(",");
                }
                sb.append(goods.GoodsItemId);
            }

        }

        return sb.toString();
    }

}
