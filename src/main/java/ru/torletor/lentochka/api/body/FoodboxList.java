/*
 * Holds the pickup terminals (foodboxes) of one response, plus raw per-terminal-type error JSON
 * listing goods that can't be delivered. setTerminalErrors and processParseErrors turn
 * TerminalErrors into ErrorsByType, a map from terminal type id to GoodsItem list.
 * setTerminalErrors also marks each Foodbox whose type has errors and then runs the callback.
 * refreshDistance sets each terminal's distance from the client's coordinates, which compareTo
 * uses for sorting. searchFoodboxes matches a query against each terminal's cached search text.
 */
package ru.torletor.lentochka.api.body;

import android.text.Html;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class FoodboxList implements Serializable {

    public boolean Allow;
    public ArrayList<Foodbox> TerminalList = new ArrayList<>();
    public JsonObject TerminalErrors = new JsonObject();
    /**
     * Filled only by setTerminalErrors or processParseErrors; until one of them runs it stays
     * empty.
     */
    public Map<String, ArrayList<GoodsItem>> ErrorsByType = new HashMap<>();

    public class Foodbox implements Serializable, Comparable {
        public String ClientDescription;
        public String Id;
        public String Number;
        public String Title;
        public String TerminalTypeId;
        public String Latitude;
        public String Longitude;
        public ArrayList<MetroItem> Metro;
        public String PassRequired;
        public String PassDescription;
        public ArrayList<String> Images;
        /**
         * 999 stands for "not yet computed". getDistance hides it, and compareTo sorts it after
         * any real distance below 999.
         */
        public double distance = 999;
        public boolean hasUnavailableGoods = false;
        public String descriptionForSearch;

        public Foodbox() {}

        public String getName() {
            // Title holds "name, address", so the name is the text before the first comma. For
            // example, "Shop, Main St 1" gives "Shop", or the whole title when there is no comma.
            return Title.contains(",") ? Title.substring(0, Title.indexOf(",")) : Title;
        }

        public boolean hasUnavailableGoods() {
            return hasUnavailableGoods;
        }

        public String getAddress() {
            // Takes everything after the first comma, trimmed: "Shop, Main St 1" gives "Main St
            // 1", and a title without a comma gives "".
            return !Title.contains(",") ? "" : Title.substring(Title.indexOf(",")+1, Title.length()).trim();
        }

        public String getDistance() {
            // Distance is in kilometres. Under 1 km it shows metres, so 0.35 gives "~350 м";
            // otherwise one decimal, so 2.46 gives "~2.5 км", with the separator set by the
            // default locale. Zero, negative and 999 or more give "".
            return distance > 0 && distance < 999 ? distance < 1 ? "~" + new DecimalFormat("#0").format(distance*1000) + " м" : "~" + new DecimalFormat("#0.0").format(distance) + " км" : "";
        }

        public double getLatitude() {
            double result = 0;
            try {
                // Null or unparsable coordinates fall back to 0.
                result = Double.valueOf(Latitude);
            } catch (NumberFormatException | NullPointerException e) {
                Timber.e(e);
            }
            return result;
        }

        public double getLongitude() {
            double result = 0;
            try {
                result = Double.valueOf(Longitude);
            } catch (NumberFormatException | NullPointerException e) {
                Timber.e(e);
            }
            return result;
        }

        public void refreshDistance(double latitudeClient, double longitudeClient) {
            // calcDistance returns metres, so dividing by 1000 stores kilometres, the unit
            // getDistance expects.
            this.distance = calcDistance(latitudeClient, longitudeClient, getLatitude(), getLongitude())/1000;;
        }

        /**
         * Haversine great-circle distance in metres. One degree of latitude at equal longitude
         * gives R·π/180, about 111,134 m.
         */
        private double calcDistance(double clientGPSLatitude, double clientGPSLongitude, double terminalGPSLatitude, double terminalGPSLongitude) {
            double radius = 6.3674446571225E06; // radius of earth (m)
            double clientLatRad = Math.PI * clientGPSLatitude / 180;
            double terminalLatRad = Math.PI * terminalGPSLatitude / 180;
            double distance1 = Math.sin((terminalLatRad - clientLatRad)/2);
            double distance2 = Math.sin((Math.PI * terminalGPSLongitude /180 - Math.PI * clientGPSLongitude / 180)/2);
            return 2*radius*Math.asin(Math.sqrt(distance1*distance1 + Math.cos(clientLatRad)*Math.cos(terminalLatRad)*distance2*distance2));
        }

        @Override
        public int compareTo(Object another) {
            // Orders by ascending distance, so sorting puts the nearest terminal first;
            // refreshDistance must run first for the order to mean anything.
            return Double.compare(distance, ((Foodbox) another).distance);
        }

        public boolean hasQueryString(String query) {
            // Pattern.quote makes the query literal, so characters like "." or "(" match
            // themselves, and matching ignores case.
            final Pattern p = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(toString());
            return m.find();
        }

        @Override
        public String toString() {
            // The search text is built once and cached, so field changes after the first call are
            // not reflected. Null fields are appended as the text "null".
            if (descriptionForSearch == null) {
                StringBuilder sb = new StringBuilder();
                sb.append(Id);
                sb.append(" ");
                sb.append(TerminalTypeId);
                sb.append(" ");
                sb.append(Number);
                sb.append(" ");
                sb.append(Title);
                sb.append(" ");
                sb.append(PassRequired);
                sb.append(" ");
                sb.append(PassDescription);
                sb.append(" ");
                for (MetroItem item : Metro) {
                    sb.append("м.");
                    sb.append(item.Name);
                    sb.append(" ");
                }
                sb.append(ClientDescription);
                sb.append(" ");
                // Html.fromHtml strips markup so tags in the descriptions don't match queries.
                descriptionForSearch = Html.fromHtml(sb.toString()).toString();
            }
            return descriptionForSearch;
        }
    }

    public class MetroItem implements Serializable {
        public String Name;
        public String Color;
    }

    /**
     * Each error entry is expected to be an object with an "item" object, which Gson maps to a
     * GoodsItem. A type id with no key gives an empty list. A wrongly shaped entry throws
     * IllegalStateException, which is logged, and the items read so far are returned.
     */
    public ArrayList<GoodsItem> getUnavailableGoodsByTerminalType(String terminalTypeId) {
        ArrayList<GoodsItem> errorGoodsItemList = new ArrayList<>();
        try {
            Set<Map.Entry<String, JsonElement>> entrySet = TerminalErrors.entrySet();
            for (Map.Entry<String, JsonElement> terminalErrorsList : entrySet) {
                if (terminalErrorsList.getKey().equals(terminalTypeId)) {
                    JsonArray errorsArray = terminalErrorsList.getValue().getAsJsonArray();
                    for (JsonElement error : errorsArray) {
                        JsonObject object = error.getAsJsonObject();
                        JsonObject itemObject = object.getAsJsonObject("item");
                        GoodsItem goodsItem = new Gson().fromJson(itemObject, GoodsItem.class);
                        errorGoodsItemList.add(goodsItem);
                    }
                }
            }
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
        return errorGoodsItemList;
    }

    public ArrayList<Foodbox> searchFoodboxes(String query) {
        ArrayList<Foodbox> foodboxes = new ArrayList<>();
        // An empty or null query returns no terminals rather than all of them.
        if (!TextUtils.isEmpty(query)) {
            for (Foodbox foodbox : TerminalList) {
                if (foodbox.hasQueryString(query)) {
                    foodboxes.add(foodbox);
                }
            }
        }
        return foodboxes;
    }

    /**
     * Each key in TerminalErrors overwrites its ErrorsByType entry; entries for keys no longer
     * present remain. The callback runs synchronously after the flags are set.
     */
    public void setTerminalErrors(onSetTerminalErrors onSetTerminalErrors) {
        String terminalTypeId;
        ArrayList<GoodsItem> mErrorGoodsItemList;
        Set<Map.Entry<String, JsonElement>> entrySet = TerminalErrors.entrySet();
        for (Map.Entry<String, JsonElement> terminalErrorsList : entrySet) {
            terminalTypeId = terminalErrorsList.getKey();
            mErrorGoodsItemList = getUnavailableGoodsByTerminalType(terminalTypeId);
            ErrorsByType.put(terminalTypeId, mErrorGoodsItemList);
        }
        for (Foodbox foodbox : TerminalList) {
            ArrayList<GoodsItem> typeErrors = ErrorsByType.get(foodbox.TerminalTypeId);
            // A terminal is flagged only when its type has at least one unavailable item; a
            // missing type or an empty list leaves it false.
            foodbox.hasUnavailableGoods = typeErrors != null && typeErrors.size()>0;
        }
        onSetTerminalErrors.onSet();
    }

    public void refreshDistance(double clientGPSLatitude, double clientGPSLongitude) {
        for (Foodbox foodbox : TerminalList) {
            foodbox.refreshDistance(clientGPSLatitude, clientGPSLongitude);
        }
    }

    public interface onSetTerminalErrors {
        void onSet();
    }

    /**
     * Fills ErrorsByType the same way setTerminalErrors does, but leaves the Foodbox flags alone
     * and calls no callback.
     */
    public void processParseErrors() {

        String terminalTypeId;
        ArrayList<GoodsItem> mErrorGoodsItemList;
        Set<Map.Entry<String, JsonElement>> entrySet = TerminalErrors.entrySet();

        for (Map.Entry<String, JsonElement> terminalErrorsList : entrySet) {
            terminalTypeId = terminalErrorsList.getKey();
            mErrorGoodsItemList = getUnavailableGoodsByTerminalType(terminalTypeId);
            ErrorsByType.put(terminalTypeId, mErrorGoodsItemList);
        }
    }
}
