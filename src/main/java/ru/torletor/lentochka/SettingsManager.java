/*
 * Keeps the app's settings in one private SharedPreferences file, reached through a process-wide
 * singleton and the string keys declared here. Callers get the shared object from either
 * getInstance overload. They read with typed getters that fall back to a supplied default, and
 * write with typed setters that each open, fill and submit one editor. restoreInstance drops the
 * singleton, so the next getInstance builds a new wrapper over the same file. clear wipes every
 * stored entry except a small set of install-lifetime keys.
 */
package ru.torletor.lentochka;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Map;

/**
 * Класс сохраняет глобальные настройки приложения
 */
public class SettingsManager {

    /**
     * Both constructors open the file under this name, so every instance, including one rebuilt
     * after restoreInstance, sees the same stored data.
     */
    private final String PREFS_NAME = "utkonos_prefs";
    private SharedPreferences preferences;

    /**
     * These strings are the names actually written to disk; changing one leaves earlier values
     * under the old name, where nothing reads or removes them by name.
     */
    public final static String CARD_NUMBER = "card_number";
    public final static String LOGIN = "login";
    public final static String PASSWORD = "password";
    public final static String KEY_PHONE = "phone";
    public final static String SESSION_ID = "session_id";
    public final static String AUTH_TOKEN = "auth_token";
    public final static String PUSH_TOKEN = "firebase_push_token";
    public final static String USERADDRESS_SELECTED = "useraddress_selected";
    public final static String PAYMENT_TYPE_SELECTED = "payment_type_selected";
    public final static String SELECTED_REPLACEMENT_ACTION = "replacement_action";
    public final static String INTERVAL_SELECTED = "interval_selected";
    public final static String ORDER_VAUCHER_PAPER = "order_vaucher_paper";
    public final static String ORDER_VAUCHER_EMAIL = "order_vaucher_email";
    public final static String ORDER_VAUCHER_SMS = "order_vaucher_sms";
    public final static String GOODS_VIEW = "goods_view";
    public final static String SORTING = "sorting";
    public final static String DASHBUTTONS = "dashbutton";
    public final static String FB = "fb";
    public final static String VK = "vk";
    public final static String ACTIVE_ORDERS = "order";
    public final static String TIMER_SEND_SMS = "send_sms_timer";
    public final static String MOB_SEGMENT = "mobile_segment";
    public final static String OK = "ok";
    public final static String FIRST_ORDER = "first_order";
    public final static String IS_SUBSCRIBED_FOODBOX_AVAILABILITY = "is_subscribed_foodbox_availability";
    public final static String DONT_SHOW_ADD_CARD_SUGGESTION = "card_suggestion";
    public final static String LAUNCH_NUMBER = "launch_number";
    public final static String APP_VERSION_CODE = "app_version";
    public final static String SEARCH_KEYWORDS = "keywords";
    public final static String AMPLITUDE_SESSION_ID = "amplitude_session_id";
    public final static String IS_LOCATION_PERMISSION_GRANTED = "location_granted";
    public final static String DONT_ASK_AGAIN_RATE_APP = "dont_ask_again_rate_app";
    public final static String RATE_APP_DIALOG_LAUNCHES = "rate_app_dialog_launches";
    public static final String RATE_APP_DIALOG_TIME = "rate_app_dialog_time";
    public final static String USER_RATED_APP = "user_rated_app";
    public final static String IS_PUSH_ENABLED = "is_push_enabled";
    public final static String PREVIOUS_SCREEN = "previous_screen";
    public final static String LAST_SCREEN = "last_screen";
    public final static String LOGCAT_ENABLED = "logcat_enabled";
    public final static String CONFIRMED_ADULT = "confirmed_adult";
    public static final String CONFIRMED_ADULT_TIME = "confirmed_adult_time";
    public static final String NOTIFIED_ABOUT_ALCOHOL_DELIVERY = "notified_about_alcohol_delivery";
    public static final String NOTIFIED_ABOUT_ALCOHOL_DELIVERY_TIME = "notified_about_alcohol_delivery_time";
    public static final String PREFER_KEEP_ALCOHOL = "prefer_keep_alcohol";
    public static final String LAST_PUSH_INITIALIZED_TIME = "last_push_initialized_time";
    public static final String LAST_PUSH_CANCELED_DATE = "last_push_canceled_date";
    public static final String LAST_APP_UPDATE_SHOWED_DATE = "last_app_update_showed_date";
    public static final String INSTALL_DATE = "install_date";
    public static final String SERVER_URL = "server_url";
    public static final String SERVER_NAME = "server_name";
    /**
     * Not a stored key but a fallback value, passed as the default when the screen-name keys are
     * read.
     */
    public static final String UNKNOWN = "unknown";

    /**
     * Whichever getInstance overload runs first chooses the constructor; later calls return that
     * same object whatever Context they pass.
     */
    private static SettingsManager self;

    /**
     * The lock on the class makes the null check and the creation happen once even when several
     * threads call here at the same time.
     */
    public static synchronized SettingsManager getInstance(Context context) {
        synchronized (SettingsManager.class) {
            if (self == null)
                self = new SettingsManager(context);
        }
        return self;
    }

    /**
     * The no-argument constructor reads the file through UtkonosApplication.getApp(), so this
     * overload can build the object only after the application has set its static instance.
     */
    public static synchronized SettingsManager getInstance() {
        synchronized (SettingsManager.class) {
            if (self == null)
                self = new SettingsManager();
        }
        return self;
    }

    /**
     * Clears the cached object under the same lock as getInstance, so the next call constructs a
     * new wrapper; the stored values stay in the file.
     */
    public static void restoreInstance() {
        synchronized (SettingsManager.class) {
            self = null;
            System.gc();
        }
    }

    public SettingsManager() {
        preferences = UtkonosApplication.getApp().getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public SettingsManager(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Removes every stored entry except the push token, the last push initialization time, the
     * first-order flag, the launch counter and the install date, submitting each removal
     * separately with apply. Example: with sorting, auth_token and launch_number stored, the first
     * two are removed and launch_number stays.
     */
    public void clear() {
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            String key = entry.getKey();
            if (
                    !key.equals(PUSH_TOKEN)
                            && !key.equals(LAST_PUSH_INITIALIZED_TIME)
                            && !key.equals(FIRST_ORDER)
                            && !key.equals(LAUNCH_NUMBER)
                            && !key.equals(INSTALL_DATE)
            ) {
                preferences.edit().remove(entry.getKey()).apply();
            }
        }
    }

    /**
     * Each getter returns the stored value, or the given default when the key is absent;
     * SharedPreferences throws ClassCastException when the key holds a value of another type.
     */
    public String getString(String key, String defaultvalue) {
        return preferences.getString(key, defaultvalue);
    }

    public boolean getBoolean(String key, boolean defaultvalue){
        return preferences.getBoolean(key, defaultvalue);
    }

    public long getLong(String key, long defaultvalue) {
        return preferences.getLong(key, defaultvalue);
    }

    /**
     * The long default is widened to float before it is passed on.
     */
    public float getFloat(String key, long defaultvalue) {
        return preferences.getFloat(key, defaultvalue);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a read
     * right after this call already sees the new value.
     */
    public void setString(String key, String value) {
        Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void removeByKey(String key) {
        Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Unlike the other setters, this one uses commit, which writes to disk before returning; its
     * boolean result is not checked.
     */
    public void setBoolean(String key, boolean value) {
        Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setLong(String key, long value) {
        Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void setFloat(String key, float value) {
        Editor editor = preferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public void setInt(String key, int value) {
        Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * Reports whether the key is present whatever its type, which lets callers tell a stored value
     * from a getter's default.
     */
    public boolean isContains(String key) {
        return preferences.contains(key);
    }

}
