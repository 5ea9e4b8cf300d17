/*
 * Holds one user message with every field kept as a string, and turns its raw timestamp into a
 * display date.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

public class UserMessage implements Serializable {

    public String Id;
    public String Read;
    public String Date;
    public String Title;
    public String Short;
    public String Text; // Сообщение

    /**
     * Parses Date as "yyyy-MM-dd HH:mm:ss", then reuses the same formatter with a new pattern. For
     * example, "2020-03-05 14:00:00" becomes "05" followed by the month name in the default locale
     * and "2020".
     */
    public String getDate() {
        // Спарсим дату.
        SimpleDateFormat formatFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = formatFrom.parse(this.Date);
            formatFrom.applyPattern("dd MMMM yyyy");
            return formatFrom.format(d);

        } catch (ParseException e) {
            // On a parse failure the error is logged and an empty string is returned, not the raw
            // value.
            Timber.e(e);
        }
        return "";
    }

}
