/*
 * Models one delivery time slot as received from the API: a day string in Date, the TimeFrom and
 * TimeTo times, prices, errors and flags. Start and end moments come from getDateTimeDelivery,
 * which joins Date with a time and attaches the slot's TimeZone. The title methods pass those
 * Calendars through CalendarKt.toLocalDate and format them either as day labels or as HH:mm
 * ranges. Today and tomorrow are judged against the device clock by isToday and isTomorrow.
 */
package ru.torletor.lentochka.api.body;

import android.text.format.DateUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.annotation.Nullable;

import ru.torletor.lentochka.utils.CalendarKt;
import ru.torletor.lentochka.utils.DateTimeUtils;

import timber.log.Timber;

public class DeliveryInterval implements Serializable {
    public String Date;
    public String Color;
    public String TerminalId;
    public String TimeFrom;
    public String TimeTo;
    public String TerminalTypeId;
    public String Id;
    @Nullable
    public Double NextPrice;
    @Nullable
    public Double BasketTotalForNextPrice;
    public ArrayList<DeliveryError> ErrorList;
    /**
     * Gson fills this from the "TimeZone" key, and it is used as the zone ID for the Calendars
     * built in getDateTimeDelivery.
     */
    private @SerializedName("TimeZone") String timeZone;

    /**
     * Callers set this through setIntervalType to tell express slots from planned ones.
     */
    private IntervalType intervalType;

    public Boolean Disabled;
    public String HasClusterOrders;
    public double Price;
    public String Title;
    public String AlcoholEnabled;

    public enum IntervalType {
        EXPRESS, PLANNED
    }

    public static class DeliveryError implements Serializable {
        public String Error;
        public GoodsItem Item;
    }

    /**
     * Boolean.valueOf yields true only for the text "true" in any letter case; null or any other
     * text gives false.
     */
    public boolean getHasClusterOrders() {
        boolean hasClusterOrders = false;
        try {
            hasClusterOrders = Boolean.valueOf(HasClusterOrders);
        } catch (NumberFormatException e) {
            Timber.e(e);
        }
        return hasClusterOrders;
    }

    public double getPrice() {
        double price = 0;
        try {
            price = Double.valueOf(Price);
        } catch (NumberFormatException e) {
            Timber.e(e);
        }
        return price;
    }

    /**
     * Today and tomorrow get a label followed by "dd MMMM". Any other day gets a weekday
     * abbreviation, for example "Пт, 15 мая" in a Russian locale.
     */
    public String getDateTitle() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        StringBuilder sb = new StringBuilder();
        Calendar dateDelivery = CalendarKt.toLocalDate(getStartDateTimeDelivery());
        Date date1 = dateDelivery.getTime();
        simpleDateFormat.applyLocalizedPattern("dd MMMM");
        if (isToday(date1)) {
            sb.append("Сегодня, ").append(simpleDateFormat.format(date1));
        } else if (isTomorrow(date1)) {
            sb.append("Завтра, ").append(simpleDateFormat.format(date1));
        } else {
            simpleDateFormat.applyLocalizedPattern("EEE, dd MMMM");
            String date = simpleDateFormat.format(date1);
            // Weekday names from the locale may start in lower case, so only the first character
            // is upper-cased.
            sb.append(date.substring(0, 1).toUpperCase() + date.substring(1));
        }
        return sb.toString();
    }

    /**
     * Unlike getDateTitle, tomorrow gets no label here; every day except today falls through to
     * the plain date with its time range.
     */
    public String getDateTimeRangeTitle() {
        StringBuilder sb = new StringBuilder();
        Calendar dateDelivery = CalendarKt.toLocalDate(getStartDateTimeDelivery());
        Date date1 = dateDelivery.getTime();
        if (isToday(date1)) {
            sb.append("Сегодня, ").append(getTimeRange());
        } else {
            sb.append(getDateWithTimeRange());
        }
        return sb.toString();
    }

    /**
     * Parses only the Date field and returns null when it doesn't match yyyy-MM-dd.
     */
    public Date getDateDelivery() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dateDelivery = null;
        try {
            dateDelivery = simpleDateFormat.parse(Date);
        } catch (ParseException e) {
            Timber.e(e);
        }
        return dateDelivery;
    }

    public Calendar getStartDateTimeDelivery() {
        return getDateTimeDelivery(TimeFrom);
    }

    public Calendar getEndDateTimeDelivery() {
        return getDateTimeDelivery(TimeTo);
    }

    /**
     * Both ends are formatted as HH:mm and joined by a dash, so a 10:00:00 to 12:00:00 slot gives
     * "10:00 - 12:00".
     */
    public String getTimeRange() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        Calendar calendarStart = CalendarKt.toLocalDate(getStartDateTimeDelivery());
        Date start = calendarStart.getTime();
        Calendar calendarEnd = CalendarKt.toLocalDate(getEndDateTimeDelivery());
        Date end = calendarEnd.getTime();
        StringBuilder sb = new StringBuilder();
        return sb.append(simpleDateFormat.format(start)).append(" - ").append(simpleDateFormat.format(end)).toString();
    }

    public String getDateWithTimeRange() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar dateDelivery = CalendarKt.toLocalDate(getStartDateTimeDelivery());
        Date date1 = dateDelivery.getTime();
        simpleDateFormat.applyPattern("dd MMMM");
        String result = new StringBuilder().append(simpleDateFormat.format(date1)).append(", ").append(getTimeRange()).toString();
        return result;
    }

    public static boolean isToday(Date date) {
        return DateUtils.isToday(date.getTime());
    }

    public static boolean isTomorrow(Date date) {
        // Subtracts one day in milliseconds (86,400,000) and asks whether that moment is today, so
        // noon tomorrow minus 24 h is noon today and gives true.
        return DateUtils.isToday(date.getTime() - 86400000L);
    }

    public boolean isEnable() {
        return !Disabled;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setIntervalType(IntervalType intervalType) {
        this.intervalType = intervalType;
    }

    public IntervalType getIntervalType() {
        return intervalType;
    }

    /**
     * Returns null when the text fails to parse, so the title methods above depend on Date and the
     * time being well formed.
     */
    private Calendar getDateTimeDelivery(String time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(getTimeZone()));
            // Date in yyyy-MM-dd and a time in HH:mm:ss are joined with a space, for example "…
            // 10:00:00". The formatter parses them in the device's default zone, and the Calendar
            // only carries the slot's zone.
            calendar.setTime(simpleDateFormat.parse(Date + " " + time));
            return calendar;
        } catch (ParseException e) {
            Timber.e(e);
        }
        return null;
    }
      
    /**
     * Delegates to DateTimeUtils with the raw Date and end time strings.
     */
    public String getDeliveryDateTimeToTitle(){
        return DateTimeUtils.INSTANCE.getDateTimeTitle(Date, TimeTo);
    }
}
