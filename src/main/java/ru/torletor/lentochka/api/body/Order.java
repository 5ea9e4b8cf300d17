/*
 * Holds one order as Gson reads it from the backend JSON, with nested types for its status, line
 * items, truck trips and prepayment options, and turns its raw text fields into values for
 * display. Dates and times arrive as text and are parsed on each call with a fresh
 * SimpleDateFormat. Parse failures are logged through Timber and replaced by an empty string, null
 * or the current time, depending on the getter. Amounts that arrive as text are parsed into
 * numbers, with 0 as the fallback. Order state comes from GroupStatus, StatusCode, the nested
 * Status code and TripPathAvailable; payment state comes from PaymentStatusCode matched against
 * PaymentStatusCodeValue.
 */
package ru.torletor.lentochka.api.body;

import android.text.format.DateUtils;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.api.serializers.BooleanSerializer;
import ru.torletor.lentochka.utils.DateTimeUtils;
import ru.torletor.tools.backend.pojo.CreditCard;

import timber.log.Timber;

/**
 * Equality and hashing use only Id. The class is Serializable, so Java serialization of an order
 * includes its lists and nested objects, which needs each nested type declared here to be
 * Serializable as well.
 */
@SuppressWarnings("WeakerAccess")
public class Order implements Serializable {

    // Основные поля
    public String                            Id;
    /**
     * Creation time as yyyy-MM-dd HH:mm:ss text, parsed by getCreatedDateTime,
     * getCreatedDateAsString and getCreatedInfoDate.
     */
    public String                            Created;
    public String                            StatusText;
    public int                               StatusCode;
    /**
     * The JSON key Status fills this lowercase field. Its code drives isActive and the
     * waiting-client branch of getOrderStatus, so it must be present before those are called.
     */
    @SerializedName("Status")
    public Status                            status;
    /**
     * Compared with the exact lowercase strings paid, canceled and accepted by getOrderStatus and
     * the is* checks; getOrderStatus returns -1 for any other value.
     */
    public String                            GroupStatus;
    /**
     * Date text in yyyy-MM-dd form. The two time fields below are HH:mm:ss text and are joined
     * with it or parsed on their own by the delivery getters.
     */
    public String                            DeliveryDate;
    public double                            DeliveryPrice;
    public String                            DeliveryTimeFrom;
    public String                            DeliveryTimeTo;
    public String                            DeliveryAddress;
    public String                            PavilionOrderId;
    public int                               Rating;
    public int                               GoodsCount;
    public String                            CheckLink;
    public double                            PaySum;
    /**
     * GoodsCost and TotalCost arrive as text and are parsed by their getters, unlike the double
     * fields around them.
     */
    public String                            GoodsCost;
    public String                            TotalCost;
    /**
     * Compared as text with the values of PaymentStatusCodeValue, for example by canBePaid.
     */
    public String                            PaymentStatusCode;
    public String                            PaymentStatusText;
    public String                            PaymentUrl;
    /**
     * Lists start empty because Gson builds the object through the public no-arg constructor. An
     * explicit null in the JSON still replaces a list with null, which getGoodsItemById checks
     * for.
     */
    public ArrayList<GoodsItem>              GoodsItemList = new ArrayList<>();
    public ArrayList<OrderItem>              OrderItemList = new ArrayList<>();
    @SerializedName("AvailablePaymentTypes")
    public ArrayList<String>                 availablePaymentTypes;
    public int                               PaymentTypeId;
    public String                            BonusDeliveryCost;
    public String                            BonusGoodsCost;
    public String                            BonusSum;
    public String                            BaseBonusSum;
    public int                               BonusPlusAmount;
    public ArrayList<TruckTrip>              TruckTripList = new ArrayList<>();
    public ArrayList<TruckTripPath>          TruckTripPathList = new ArrayList<>();
    public ArrayList<TruckTripPoint>         TruckTripPointList = new ArrayList<>();
    /**
     * When true, getOrderStatus reports STATUS_IN_WAY before it looks at any other status field.
     */
    public boolean                           TripPathAvailable;
    @SerializedName("isOrderUpdating")
    public boolean                           isOrderUpdating;
    @SerializedName("isOrderEditable")
    public boolean                           isOrderEditable;
    public String                            CourierPhone;
    /**
     * May be null; read only through getCreditCard, and also copied by the reflective copy method,
     * which ignores access modifiers.
     */
    @Nullable
    @SerializedName("creditCard")
    private CreditCard                       creditCard;
    public PrepayChangeOpportunity           PrepayChangeOpportunity;
    public String                            DeliveryTimeTitle;

    /**
     * Defaults to false and is set here only by the boolean constructor.
     */
    public boolean                           isEmpty = false;

    public double             TotalWeight;
    public double             DiscountValue;
    public double             BaseGoodsCost;
    public String             OrderBuyerNote;
    public boolean            Cancelable;
    public boolean            FeedBack;
    public int                DeliveryTypeId;
    public String             FoodboxId;
    public String             FoodboxReceiveCode;
    public String             FoodboxReceiveQr;
    @SerializedName("PaymentAllowGooglePay")
    public boolean            paymentAllowGooglePay;
    @SerializedName("PaymentAllowSamsungPay")
    public boolean            paymentAllowSamsungPay;
    @SerializedName("PaymentAllowAndroidPay")
    public boolean            paymentAllowAndroidPay;
    @SerializedName("PaymentAllowApplePay")
    public boolean            paymentAllowApplePay;


    /**
     * Values returned by getOrderStatus, which returns -1 for an unrecognised GroupStatus.
     */
    public static final int STATUS_PROCESSED    = 0;
    public static final int STATUS_IN_FOODBOX   = 1;
    public static final int STATUS_IN_WAY       = 2;
    public static final int STATUS_CANCELED     = 3;
    public static final int STATUS_COMPLETE     = 4;
    public static final int STATUS_WAITING_CLIENT = 5;

    /**
     * Payment status codes as the text the backend sends in PaymentStatusCode; getValue returns
     * that text for string comparison.
     */
    public enum PaymentStatusCodeValue {
        FAILURE("-1"),
        WAITING("0"),
        PREPAID("1"),
        PREAUTHORIZATION("2"),
        CANCELLED("3"),
        PAYBACK("4"),
        VERIFICATION("5"),
        VERIFICATION_FAILED("6"),
        PAID("7"),
        TIMEOUT("8"),
        REFUND("9"),
        PAYMENT_ON_RECIEPT("101");

        private String value;

        PaymentStatusCodeValue(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum StatusTextValue {
        ACCEPTED("Принят"),
        IN_COMPLECTATION("В комплектовании"),
        COMPLECTED("Ожидание погрузки"),
        WAITING_CLIENT(" Ожидает клиента"),
        FINISHED(" Завершен");

        private String value;

        StatusTextValue(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Pairs a status code with its Russian display text; isActive and getOrderStatus compare the
     * code half with Status.code.
     */
    public enum StatusCodeItem {
        FAILURE("FAILURE", "Отказ"),
        CANCELED("CANCELED", "Отменен"),
        WAITING("WAITING", "Оформляется"),
        ACCEPTED("ACCEPTED", "Оформлен"),
        PRELIMINARY("PRELIMINARY", "Предварительный"),
        BUILD("BUILD", "Сборка заказа"),
        DELIVERING("DELIVERING", "В пути"),
        DELIVERED("DELIVERED", "Доставлен"),
        FOODBOX_DROPPED("FOODBOX_DROPPED", "Доставлен в точку выдачи"),
        PHARMACY_DROPPED("PHARMACY_DROPPED", "Доставлен в аптеку"),
        WAITING_CLIENT("WAITING_CLIENT", "Ожидает клиента"),
        NONE("NONE", "");

        private String code;
        private String text;

        StatusCodeItem(String code, String text) {
            this.code = code;
            this.text = text;
        }

        public String getCode() {
            return code;
        }

        public String getText() {
            return text;
        }
    }


    public Order() { }

    /**
     * Sets only the isEmpty flag. Every other field keeps its default, so the lists are empty and
     * the strings are null.
     */
    public Order(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }




    @Nullable
    public CreditCard getCreditCard() {
        return creditCard;
    }

    /**
     * Returns null when Created cannot be parsed, so callers must handle a null Date; parsing uses
     * the device default locale and time zone.
     */
    public Date getCreatedDateTime() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date dtCreate = null;

        try {
            dtCreate = dateFormatter.parse(Created);
        } catch (ParseException e) { Timber.e(e); }

        return dtCreate;
    }

    public String getCreatedDateAsString() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String result = "";

        try {
            Date dtCreate = dateFormatter.parse(Created);
            Date currentDate = new Date();
            // Compares the deprecated Date.getYear values of the creation time and now. A creation
            // time in the current calendar year shows day, month name and time, while an older one
            // also shows its year before the time.
            if (dtCreate.getYear() == currentDate.getYear())
                dateFormatter.applyLocalizedPattern("dd MMMM',' HH:mm");
            else
                dateFormatter.applyLocalizedPattern("dd MMMM',' yyyy HH:mm");
            // The prefix is added only after a successful parse; on failure the empty string is
            // returned.
            result = "от " + dateFormatter.format(dtCreate);
        } catch (ParseException e) { Timber.e(e); }

        return result;
    }

    /**
     * Joins DeliveryDate and DeliveryTimeFrom with a space and parses the result. On failure,
     * including a null field that becomes the text null, the current time is returned instead, so
     * the result is never null.
     */
    public Date getDeliveryFrom() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Date dt = new Date();
        try {
            dt = dateFormatter.parse(DeliveryDate + " " + DeliveryTimeFrom);
        } catch (ParseException pe) { Timber.e(pe); }

        return dt;
    }

    /**
     * Same as getDeliveryFrom, but uses DeliveryTimeTo for the end of the slot.
     */
    public Date getDeliveryTo() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Date dt = new Date();
        try {
            dt = dateFormatter.parse(DeliveryDate + " " + DeliveryTimeTo);
        } catch (ParseException pe) { Timber.e(pe); }

        return dt;
    }

    public static boolean isToday(Date date) {
        return DateUtils.isToday(date.getTime());
    }

    public static boolean isTomorrow(Date date) {
        // Shifts the date back by one fixed 24-hour day and asks whether that moment is today, so
        // any time during tomorrow counts.
        return DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Linear search by Id over GoodsItemList. Returns null when the list is null or empty or has
     * no match; if Ids repeat, the first match wins.
     */
    public GoodsItem getGoodsItemById(String itemId) {
        if(GoodsItemList != null && !GoodsItemList.isEmpty()) {
            for(GoodsItem gi: GoodsItemList) {
                if(gi.getId().equals(itemId))
                    return gi;
            }
        }
        return null;
    }

    /**
     * Parses the GoodsCost text: 123.50 gives 123.5, while unparseable text such as an empty
     * string is logged and gives 0.
     */
    public Double getGoodsCost() {
        double cost = 0;

        try {
            cost = Double.valueOf(GoodsCost);
        } catch (NumberFormatException nfe) {
            Timber.e(nfe);
        }

        return cost;
    }

    public Double getBaseGoodsCost() {
        return BaseGoodsCost;
    }

    public Double getDiscountValue() {
        return DiscountValue;
    }

    /**
     * Same parsing and 0 fallback as getGoodsCost, applied to TotalCost.
     */
    public Double getTotalCost() {
        double cost = 0;

        try {
            cost = Double.valueOf(TotalCost);
        } catch (NumberFormatException nfe) {
            Timber.e(nfe);
        }

        return cost;
    }

    public Double getDeliveryPrice() {
        return DeliveryPrice;
    }

    public String getDeliveryDateTimeToTitle() {
        return DateTimeUtils.INSTANCE.getDateTimeTitle(DeliveryDate, DeliveryTimeTo);
    }

    /**
     * Builds a Russian-locale title from three parses with one formatter whose pattern changes
     * between parsing and formatting. It writes the date as day and month name followed by a
     * quoted literal, then the start and end times cut to HH:mm; for 09:00:00 and 11:00:00 the
     * tail is 09:00 до 11:00. Any parse failure logs and returns the empty string, and the partly
     * built text is discarded.
     */
    public String getDeliveryTimeTitle() {
        String title = "";

        StringBuilder sbTitleBuilder = new StringBuilder();
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", new Locale("ru"));

            Date dt = dateFormatter.parse(DeliveryDate);

            dateFormatter.applyPattern("dd MMMM, 'c' ");
            sbTitleBuilder.append(dateFormatter.format(dt));
            dateFormatter.applyPattern("HH:mm:ss");
            // A bare time parses onto the epoch day in the default time zone. Only hours and
            // minutes are formatted back, in the same zone, so the clock value is kept.
            dt = dateFormatter.parse(DeliveryTimeFrom);
            dateFormatter.applyPattern("HH:mm до ");
            sbTitleBuilder.append(dateFormatter.format(dt));
            dateFormatter.applyPattern("HH:mm:ss");
            dt = dateFormatter.parse(DeliveryTimeTo);
            dateFormatter.applyPattern("HH:mm");
            sbTitleBuilder.append(dateFormatter.format(dt));

            title = sbTitleBuilder.toString();

        } catch (ParseException e) {
            Timber.e(e);
        }

        return title;
    }

    /**
     * Same steps as getDeliveryTimeTitle with a shorter layout: day and month name, a comma, then
     * start and end joined by an em dash, as in 09:00—11:00.
     */
    public String getDeliveryTimeTitleShort() {
        String title = "";

        StringBuilder sbTitleBuilder = new StringBuilder();
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", new Locale("ru"));

            Date dt = dateFormatter.parse(DeliveryDate);

            dateFormatter.applyPattern("dd MMMM, ");
            sbTitleBuilder.append(dateFormatter.format(dt));
            dateFormatter.applyPattern("HH:mm:ss");
            dt = dateFormatter.parse(DeliveryTimeFrom);
            dateFormatter.applyPattern("HH:mm\u2014");
            sbTitleBuilder.append(dateFormatter.format(dt));
            dateFormatter.applyPattern("HH:mm:ss");
            dt = dateFormatter.parse(DeliveryTimeTo);
            dateFormatter.applyPattern("HH:mm");
            sbTitleBuilder.append(dateFormatter.format(dt));

            title = sbTitleBuilder.toString();

        } catch (ParseException e) {
            Timber.e(e);
        }

        return title;
    }


    /**
     * Returns the day and month name of DeliveryDate in Russian, or the empty string if the date
     * cannot be parsed.
     */
    public String getDeliveryDateShort() {
        StringBuilder sbTitleBuilder = new StringBuilder();
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", new Locale("ru"));

            Date dt = dateFormatter.parse(DeliveryDate);

            dateFormatter.applyPattern("dd MMMM");
            sbTitleBuilder.append(dateFormatter.format(dt));

            return sbTitleBuilder.toString();

        } catch (ParseException e) {
            Timber.e(e);
        }

        return "";
    }

    public String getDeliveryIntervalString() {
        StringBuilder sbTitleBuilder = new StringBuilder();
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", new Locale("ru"));

            // The date pattern from the constructor is replaced before any use. Only the two time
            // fields are read, giving for example 09:00—11:00.
            dateFormatter.applyPattern("HH:mm:ss");
            Date dt = dateFormatter.parse(DeliveryTimeFrom);
            dateFormatter.applyPattern("HH:mm\u2014");
            sbTitleBuilder.append(dateFormatter.format(dt));
            dateFormatter.applyPattern("HH:mm:ss");
            dt = dateFormatter.parse(DeliveryTimeTo);
            dateFormatter.applyPattern("HH:mm");
            sbTitleBuilder.append(dateFormatter.format(dt));

            return sbTitleBuilder.toString();

        } catch (ParseException e) {
            Timber.e(e);
        }

        return "";
    }


    /**
     * Keeps only the date part of Created, put on a new line after the prefix; returns the empty
     * string on parse failure.
     */
    public String getCreatedInfoDate() {
        String title = "";

        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("ru"));

            Date created = dateFormatter.parse(Created);
            dateFormatter.applyLocalizedPattern("dd MMMM yyyy");
            title = "от\n" + dateFormatter.format(created);

        } catch (ParseException e) {
            Timber.e(e);
        }

        return title;
    }

    /**
     * Active means the nested status code is none of CANCELED, DELIVERED or FAILURE. It reads
     * status three times, so status must be non-null.
     */
    public boolean isActive() {
        return !getOrderStatusCode().equals(StatusCodeItem.CANCELED.code) &&
                !getOrderStatusCode().equals(StatusCodeItem.DELIVERED.code) &&
                !getOrderStatusCode().equals(StatusCodeItem.FAILURE.code);
    }

    /**
     * True only for payment codes -1, 0, 5 and 6 (FAILURE, WAITING, VERIFICATION,
     * VERIFICATION_FAILED). PaymentStatusCode is the receiver of equals, so it must not be null.
     */
    public boolean canBePaid() {
        return PaymentStatusCode.equals(PaymentStatusCodeValue.FAILURE.getValue()) ||
                PaymentStatusCode.equals(PaymentStatusCodeValue.WAITING.getValue()) ||
                PaymentStatusCode.equals(PaymentStatusCodeValue.VERIFICATION.getValue()) ||
                PaymentStatusCode.equals(PaymentStatusCodeValue.VERIFICATION_FAILED.getValue());
    }

    // Russian plural form of "points" for the given count; teens (11-14, 111-114, ...) always take "баллов"
    static public String getTotalCount(int count) {
        // Up to 20, or when the tens digit is 1, the whole count picks the form: 1 gives балл, 3
        // gives балла, 12 and 112 fall to the default. Otherwise the last digit decides: 21 gives
        // балл, 34 gives балла, 101 gives балл because its tens digit is 0, and 0 or negatives
        // give баллов.
        if(count <=20 || count % 100 / 10 == 1) {
            switch (count) {
                case 1:
                    return "балл";
                case 2:
                case 3:
                case 4:
                    return "балла";
                default:
                    return "баллов";
            }
        } else {
            switch (count%10) {
                case 1:
                    return "балл";
                case 2:
                case 3:
                case 4:
                    return "балла";
                default:
                    return "баллов";
            }
        }
    }

    /**
     * Prefixes PavilionOrderId with #; a null id prints as #null.
     */
    public String getOrderInfo() {
        return "#"+PavilionOrderId;
    }

    /**
     * Checks run in this order: TripPathAvailable first; then paid maps StatusCode 13 to complete
     * and anything else to processed; canceled maps to canceled. Accepted tries StatusCode 9, 71
     * and 13 in turn, then the WAITING_CLIENT nested code, then falls back to processed, so
     * accepted with StatusCode 71 gives STATUS_IN_FOODBOX.
     */
    public int getOrderStatus() {
        if (isOrderOnWay())
            return STATUS_IN_WAY;

        // The switch reads GroupStatus directly, so it must be non-null. The nested status is read
        // only in the accepted branch, when StatusCode is not 9, 71 or 13.
        switch (GroupStatus) {
            case "paid":
                return StatusCode == 13 ? STATUS_COMPLETE : STATUS_PROCESSED;
            case "canceled":
                return STATUS_CANCELED;
            case "accepted":
                if (StatusCode == 9)
                    return STATUS_IN_WAY;
                else if (StatusCode == 71)
                    return STATUS_IN_FOODBOX;
                else if (StatusCode == 13)
                    return STATUS_COMPLETE;
                else if (status.code.equals(StatusCodeItem.WAITING_CLIENT.getCode())) {
                    return STATUS_WAITING_CLIENT;
                }
                return STATUS_PROCESSED;
            default:
                return -1;
        }
    }

    public String getOrderStatusText() {
        return status.text;
    }

    public String getOrderStatusCode() {
        return status.code;
    }

    /**
     * Joins the two free-text fields with a comma; a null field appears as the text null.
     */
    public String getOrderStatusDetails() {
        return StatusText+", "+PaymentStatusText;
    }

    public String getDeliveryPriceStr() {
        return AppUtils.getPrice(DeliveryPrice,  "");
    }

    /**
     * Parses BonusSum as a double, with 0 for unparseable text.
     */
    public double getBonusSum() {
        double result = 0;
        try {
            result = Double.valueOf(BonusSum);
        } catch (NumberFormatException e) {
            Timber.e(e);
        }

        return result;
    }

    /**
     * Integer.valueOf accepts only whole numbers, so text such as 12.5 or a null BaseBonusSum is
     * logged and 0 is returned.
     */
    public int getBaseBonusSum() {
        int result = 0;
        try {
            result = Integer.valueOf(BaseBonusSum);
        } catch (NumberFormatException e) {
            Timber.e(e);
        }

        return result;
    }

    /**
     * Orders with the same Id are equal whatever their other fields hold. Id must be set on this
     * object, and hashCode hashes the same Id, so orders behave consistently in sets and maps.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }

        Order guest = (Order) obj;
        return Id.equals(guest.Id);
    }

    @Override
    public int hashCode() {
        return Id.hashCode();
    }

    /**
     * These are exact, case-sensitive comparisons with GroupStatus, and each throws if GroupStatus
     * is null.
     */
    public boolean isAccepted() { return GroupStatus.equals("accepted"); }

    public boolean isCanceled() { return GroupStatus.equals("canceled"); }

    public boolean isPaid() { return GroupStatus.equals("paid"); }

    /**
     * Being on the way depends only on TripPathAvailable, not on any status code.
     */
    public boolean isOrderOnWay() { return TripPathAvailable; }

    /**
     * Uses reflection to copy every field declared on the argument's class into this object,
     * except the two item lists, so this order keeps its own items and takes the rest of the
     * state. The copy is shallow: the other lists, Status, CreditCard and PrepayChangeOpportunity
     * end up shared by both objects.
     */
    public void copyFieldsFromAnotherOrderObjectExcludingOrderAndGoodItemLists(Order orderObject) {
        List<Field> orderObjectFieldList = new ArrayList<>();
        Collections.addAll(orderObjectFieldList, orderObject.getClass().getDeclaredFields());
        if (!orderObjectFieldList.isEmpty()) {
            for (Field field : orderObjectFieldList) {
                try {
                    // Needed to write private fields such as creditCard. An IllegalAccessException
                    // on any field is logged and the loop moves on to the next field.
                    field.setAccessible(true);
                    // Fields are excluded by exact name, so renaming either list field would make
                    // it copied too.
                    if (!field.getName().equals("OrderItemList") && !field.getName().equals("GoodsItemList"))
                        field.set(this, field.get(orderObject));
                } catch (IllegalAccessException iae) {
                    Timber.e(iae);
                }
            }
        }
    }

    /**
     * Today and tomorrow get a fixed word, and any other date gets its day and month name in lower
     * case. A comma and the lower-case weekday name in the default locale follow; a parse failure
     * returns the empty string.
     */
    public String getDeliveryDateStr() {
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date date = format.parse(DeliveryDate);
            format.applyLocalizedPattern("dd MMMM");
            if (isToday(date)) sb.append("Сегодня");
            else if (isTomorrow(date)) sb.append("Завтра");
            else sb.append(format.format(date).toLowerCase());

            sb.append(", ").append(new SimpleDateFormat("EEEE", Locale.getDefault()).format(date).toLowerCase());

        } catch (ParseException e) {
            Timber.e(e);
            return "";
        }

        return sb.toString();
    }

    /**
     * PaymentTypeId 1 and 2 map to fixed labels and 210 and 204 to wallet names; any other id
     * yields a label carrying the raw code. Comparing String.valueOf of the int has the same
     * effect as comparing the int itself.
     */
    public String getPaymentMethod() {
        String pm;
        if(String.valueOf(PaymentTypeId).equals("1"))
            pm = "Оплата при получении";
        else if(String.valueOf(PaymentTypeId).equals("2"))
            pm = "Оплата сейчас (credit card)";
         else if(String.valueOf(PaymentTypeId).equals("210"))
            pm = "Google Pay";
        else if(String.valueOf(PaymentTypeId).equals("204"))
            pm = "Samsung Pay";
        else
            pm = "Тип оплаты (код): "+PaymentTypeId;
        return pm;
    }

    /**
     * Same mapping as getPaymentMethod with analytics labels, plus 302 mapped to recurrent, which
     * getPaymentMethod does not handle.
     */
    public String getPaymentMethodForAnalytics() {
        String pm;

        if (String.valueOf(PaymentTypeId).equals("1"))
            pm = "uponReceipt";
        else if (String.valueOf(PaymentTypeId).equals("2"))
            pm = "byCard";
        else if (String.valueOf(PaymentTypeId).equals("210"))
            pm = "Google Pay";
        else if (String.valueOf(PaymentTypeId).equals("204"))
            pm = "Samsung Pay";
        else if (String.valueOf(PaymentTypeId).equals("302"))
            pm = "recurrent";
        else
            pm = "Тип оплаты (код): "+PaymentTypeId;
        return pm;
    }


    /**
     * A non-static inner class, so each instance holds a reference to an enclosing Order; the JSON
     * keys Code and Text fill code and text.
     */
    public class Status implements Serializable {
        @SerializedName("Code")
        public String code;

        @SerializedName("Text")
        public String text;
    }


    /**
     * One line of the order. ReplacementItem may be null and has the same type, so replacements
     * can nest.
     */
    public static class OrderItem implements Serializable {
        public String   Id;
        public String   Name;
        public String   ImageUrl;
        public double   PriceSold;
        public double   PriceWeightSold;
        public double   Quantity;
        public int      QuantityOrigin;
        public double   PositionValue;
        public double   PriceWeight;
        public double   Price;
        public String   FlagWeightGood;
        private String  BaseUnit;
        @Nullable
        private OrderItem ReplacementItem;
        public String   ImageSmallUrl;
        public int      userFeedbackProblemId;
        public String   userFeedbackComment;

        @Nullable
        public OrderItem getReplacementItem() {
            return ReplacementItem;
        }

        /**
         * Only the exact text 1 marks a weight item; FlagWeightGood must be non-null.
         */
        public boolean isWeight() { return FlagWeightGood.equals("1"); }

        /**
         * Matches BaseUnit against the enum names, case-sensitive: ST gives pieces, while unknown
         * text such as st is logged and treated as KG.
         */
        public BaseUnitValue baseUnit() {
            try {
                return BaseUnitValue.valueOf(BaseUnit);
            } catch (IllegalArgumentException e) {
                Timber.e(e);
                return BaseUnitValue.KG;
            }
        }

        public enum BaseUnitValue {
            KG("KG", "кг"), ST("ST", "шт.");

            private String unit;
            private String representation;

            BaseUnitValue(String unit, String representatiopn) {
                this.unit = unit;
                this.representation = representatiopn;
            }

            public String getUnit() { return unit; }
            public String getRepresentation() { return representation; }
        }
    }


    public static class TruckTrip implements Serializable {
        public int      Id;
        public String   TruckNumber;
        public String   StaffName;
        public String   StaffPhone;
    }


    public static class TruckTripPath implements Serializable {
        public int      Id;
        public int      TruckTripId;
        public float    Latitude;
        public float    Longitude;
        public int      PointNumber;
        public String   Time;
    }


    public static class TruckTripPoint implements Serializable {
        public int  Id;
        public int  TruckTripId;
        public String OrderId;
        public float    Latitude;
        public float    Longitude;
        public int      PointNumber;
        /**
         * These three flags are read through BooleanSerializer instead of Gson's default boolean
         * handling.
         */
        @JsonAdapter(BooleanSerializer.class)
        public boolean  Arrive;
        @JsonAdapter(BooleanSerializer.class)
        public boolean  Departure;
        @JsonAdapter(BooleanSerializer.class)
        public boolean  Cancel;
    }

    /**
     * A non-static inner class like Status; each allowed flag has a matching text field for the
     * deny reason.
     */
    public class PrepayChangeOpportunity implements Serializable {
        public boolean CancelAllowed;
        public String CancelDenyReason;
        public boolean StartAllowed;
        public String StartDenyReason;
    }
}
