/*
 * Holds one news message with its raw string fields and reformats its timestamp for display.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import timber.log.Timber;

public class NewsMessage implements Serializable {
    public String Id;

    public String Title;
    public String Short;
    public String Text;
    public String Date;
    public String Read;
    public ArrayList<String> GoodsItemIdList;

    /**
     * Parses Date as "yyyy-MM-dd HH:mm:ss", then switches the same formatter to "dd MMMM yyyy",
     * which writes the full month name in the default locale; if parsing fails, it logs the error
     * and returns "".
     */
    public String getDate() {
        String result = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(Date);
            sdf.applyPattern("dd MMMM yyyy");
            result = sdf.format(date);
        } catch (ParseException e) {
            Timber.e(e);
        }
        return result;
    }
}
