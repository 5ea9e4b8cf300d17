/*
 * Builds marketing event records and sends them to the events save request one at a time. The
 * static sender reads the stored auth token and passes it, with a type code and an optional
 * Bundle, to the private constructor. It then wraps the single event in a list and hands it to an
 * EventsSaveRequest with the caller's listener. The constructor picks a payload class by type code
 * and copies Bundle values into it, turning price and sum strings into floats with 0 as the
 * fallback. Gson writes the fields under their annotated names.
 */
package ru.torletor.lentochka.api.body;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.api.requests.EventsSaveRequest;
import ru.torletor.tools.ToolsModule;

/**
 * The marketing events info
 *
 */

public class MarketingEvent implements Serializable {
    /**
     * Type codes sent as TypeId; the constructor's switch decides which payload class, if any,
     * each code gets.
     */
    public final static int SHOP_ITEM_VIEW = 3;
    public final static int MOB_APP_INSTALLED = 44;
    public final static int DEEPLINK_USED = 52;
    public final static int Z_SHOP_TM2DLR_START = 6;
    public final static int Z_SHOP_PAYMENT_START = 8;
    public final static int Z_LAUNCH_MOBILE_APP = 48;

    /**
     * Bundle keys read by the constructor with getString, so a non-string value under one of these
     * keys reads as null and ends up as null or 0.
     */
    public static final String DATA_KEY_SHOP_ITEM_VIEW_ID = "shop_item_view_id";
    public static final String DATA_KEY_SHOP_ITEM_VIEW_PRICE = "shop_item_view_price";
    public static final String DATA_KEY_BASKET_SUM = "basket_sum";
    public static final String DATA_KEY_DELIVERY_INTERVAL_ID = "delivery_interval_id";
    public static final String DATA_KEY_URL = "url";
    public static final String DATA_KEY_REFERRER = "referrer";
    public static final String DATA_KEY_INITIATIVE_ID = "initiative_id";
    public static final String DATA_KEY_TRACKING_URL = "tracking_url";

    @SerializedName("AuthToken")
    public String authToken;
    @SerializedName("TypeId")
    public int typeId;
    @SerializedName("Time")
    public String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date().getTime());
    @SerializedName("UniqueNum")
    public int uniqueNum = new Random().nextInt(Integer.MAX_VALUE);
    @SerializedName("Data")
    public Object data;

    /**
     * With a null Bundle, string fields become "" and numbers 0; with a Bundle that lacks a key,
     * getString gives null, so string fields are null and numbers still fall back to 0.
     */
    private MarketingEvent(String authToken, int typeId, Bundle data) {
        this.authToken = authToken;
        this.typeId = typeId;
        String s;
        switch (typeId) {
            case SHOP_ITEM_VIEW:
                ShopItemViewData svData = new ShopItemViewData();
                svData.id = data != null ? data.getString(DATA_KEY_SHOP_ITEM_VIEW_ID) : "";
                // Example: "129.90" parses to 129.9f, while "abc" throws NumberFormatException and
                // leaves the price at 0f.
                s = data != null ? data.getString(DATA_KEY_SHOP_ITEM_VIEW_PRICE) : "0";
                if (s != null) {
                    try {
                        svData.price = Float.valueOf(s);
                    } catch (NumberFormatException | NullPointerException e) {
                        svData.price = 0f;
                    }
                } else {
                    svData.price = 0f;
                }
                this.data = svData;
                break;
            case Z_SHOP_TM2DLR_START:
                StartIntervalCartData siData = new StartIntervalCartData();
                // Same string-to-float fallback as the price above, applied to the basket sum.
                s = data != null ? data.getString(DATA_KEY_BASKET_SUM) : "0";
                if (s != null) {
                    try {
                        siData.basketSum = Float.valueOf(s);
                    } catch (NumberFormatException | NullPointerException e) {
                        siData.basketSum = 0f;
                    }
                } else {
                    siData.basketSum = 0f;
                }
                this.data = siData;
                break;
            case Z_SHOP_PAYMENT_START:
                StartPaymentCartData pData = new StartPaymentCartData();
                pData.deliveryIntervalId = data != null ? data.getString(DATA_KEY_DELIVERY_INTERVAL_ID) : "";
                s = data != null ? data.getString(DATA_KEY_BASKET_SUM) : "0";
                if (s != null) {
                    try {
                        pData.basketSum = Float.valueOf(s);
                    } catch (NumberFormatException | NullPointerException e) {
                        pData.basketSum = 0f;
                    }
                } else {
                    pData.basketSum = 0f;
                }
                this.data = pData;
                break;
            case Z_LAUNCH_MOBILE_APP:
                LaunchAppData laData = new LaunchAppData();
                laData.url = data != null ? data.getString(DATA_KEY_URL) : "";
                laData.referrer = data != null ? data.getString(DATA_KEY_REFERRER) : "";
                this.data = laData;
                break;
            case DEEPLINK_USED:
                DeeplinkData dlData = new DeeplinkData();
                dlData.initiativeId = data != null ? data.getString(DATA_KEY_INITIATIVE_ID) : "";
                dlData.trackingUrl = data != null ? data.getString(DATA_KEY_TRACKING_URL) : "";
                this.data = dlData;
                break;
            // Event carries no payload, so data stays null.
            case MOB_APP_INSTALLED:
                break;
        }
    }


    /**
     * Each call builds its own single-element list and request, so events are never batched
     * together here.
     */
    public static void sendMarketingEvent(int typeId, Bundle data, EventsSaveRequest.EventsSaveListener listener, Context context) {
        String authToken = ToolsModule.INSTANCE.providePreferencesSecApi().getAuthToken(UtkonosApplication.getApp());
        MarketingEvent event = new MarketingEvent(authToken, typeId, data);
        List<MarketingEvent> events = new ArrayList<>();
        events.add(event);
        new EventsSaveRequest(listener).save(events);
    }

    /**
     * Payload for SHOP_ITEM_VIEW: the viewed item's id and its price.
     */
    public class ShopItemViewData {
        @SerializedName("Id")
        public String id;
        @SerializedName("Price")
        public float price;
    }

    /**
     * Payload for Z_SHOP_TM2DLR_START, carrying only the basket sum.
     */
    public class StartIntervalCartData {
        @SerializedName("BasketSum")
        public float basketSum;
    }

    /**
     * Payload for Z_SHOP_PAYMENT_START: the chosen delivery interval id plus the basket sum.
     */
    public class StartPaymentCartData {
        @SerializedName("DeliveryIntervalId")
        public String deliveryIntervalId;
        @SerializedName("BasketSum")
        public float basketSum;
    }

    /**
     * Payload for Z_LAUNCH_MOBILE_APP, with the URL and referrer copied from the Bundle.
     */
    public class LaunchAppData {
        @SerializedName("Url")
        public String url;
        @SerializedName("Referrer")
        public String referrer;
    }

    /**
     * Payload for DEEPLINK_USED, with the initiative id and the tracking URL.
     */
    public class DeeplinkData {
        @SerializedName("InitiativeId")
        public String initiativeId;
        @SerializedName("TrackingUrl")
        public String trackingUrl;
    }
}
