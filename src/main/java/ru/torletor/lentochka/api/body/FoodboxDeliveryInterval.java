/*
 * Interval for foodbox delivery whose time range is built from the raw time strings, not from full
 * date-times.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

public class FoodboxDeliveryInterval extends DeliveryInterval implements Serializable {

    @Override
    public String getTimeRange() {
        String timeRange = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        try {
            Date start = simpleDateFormat.parse(TimeFrom);
            Date end = simpleDateFormat.parse(TimeTo);
            simpleDateFormat = new SimpleDateFormat("HH:mm");
            timeRange = simpleDateFormat.format(start) + " - " + simpleDateFormat.format(end);
        } catch (ParseException e) {
            Timber.e(e);
        }
        return timeRange;
    }
}
