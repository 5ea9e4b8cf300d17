/*
 * Describes a saved cart template whose last-use time is kept as a server string. Templates sort
 * by that time, which is parsed afresh on each call.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class CartTemplate implements Comparable<CartTemplate>, Serializable {

    public String Id;
    public String Name;
    public String LastUse;
    public double Price;
    public int Count;

    /**
     * An unparseable LastUse gives "", and a time before the epoch gives the not-used message.
     * Otherwise it shows day, month name and year in Russian after a last-order prefix.
     */
    public String getTimeString() {
        Date resultdate = getDate();
        if (resultdate == null) {
            return "";
        }
        if (resultdate.getTime() < 0) {
            return "Шаблон не использовался";
        }
        SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy", new Locale("ru"));
        return "Последний заказ: " + format.format(resultdate);
    }

    /**
     * Parses LastUse in the Russian locale; a parse failure is logged and gives null.
     */
    public Date getDate() {
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("ru"));
        Date resultdate;
        try {
            resultdate = date.parse(LastUse);
        } catch (ParseException e) {
            Timber.e(e);
            return null;
        }
        return resultdate;
    }

    /**
     * Gives 0 on parse failure, so unparseable templates sort as if used at the epoch, after any
     * negative time.
     */
    public long getTime() {
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("ru"));
        Date resultdate;
        try {
            resultdate = date.parse(LastUse);
        } catch (ParseException e) {
            Timber.e(e);
            return 0;
        }
        return resultdate.getTime();
    }

    /**
     * Ascending by last use, so the oldest template comes first.
     */
    @Override
    public int compareTo(CartTemplate it) {
        return Long.compare(getTime(), it.getTime());
    }

}
