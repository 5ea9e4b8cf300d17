package ru.torletor.lentochka;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ru.torletor.BuildConfig;
import ru.torletor.lentochka.api.body.ClientVersionSupportCheck;
import ru.torletor.tools.ToolsModule;

import timber.log.Timber;

/**
 * Static helpers of the old app half: login and age state, flags kept in SettingsManager,
 * number and word formatting, keyboard, device and network facts, the update check.
 */
public final class AppUtils {

    private static final String RUBLE = " ₽";
    private static final String SAMSUNG_PAY_PACKAGE = "com.samsung.android.spay";
    /** Same pattern as AppUpdateDialog uses when it stores the date it was last shown. */
    private static final String UPDATE_SHOWED_DATE_PATTERN = "dd.MM.yyyy";
    /** Grid cell width used to work out how many columns fit on the screen. */
    private static final int GRID_COLUMN_WIDTH_DP = 180;
    /** The most labels a range seek bar shows under its track. */
    private static final int SEEKBAR_MAX_LABELS = 5;

    private AppUtils() {
    }

    private static Context appContext() {
        return UtkonosApplication.getApp().getApplicationContext();
    }

    private static SettingsManager settings() {
        return SettingsManager.getInstance();
    }

    // region Request header values

    /**
     * Value of the x-mob-sgm header of the old transport: the device's ANDROID_ID, as the newer
     * transport (BackendImpl) sends in the same header; "unknown" when the platform has none.
     */
    @SuppressLint("HardwareIds")
    public static String getMobileSegment() {
        String androidId = Settings.Secure.getString(appContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(androidId) ? SettingsManager.UNKNOWN : androidId;
    }

    /**
     * The persisted "A-&lt;uuid&gt;" id shared with the newer half (PreferencesApi.getDeviceId).
     */
    public static String getDeviceId() {
        return ToolsModule.INSTANCE.providePreferencesApi().getDeviceId(UtkonosApplication.getApp());
    }

    /**
     * Client name sent in the request head, in the form the newer half uses:
     * "android_&lt;OS release&gt;_&lt;app version name&gt;", e.g. "android_13_4.33.0".
     */
    public static String getClientForAppsFlyer() {
        return "android_" + Build.VERSION.RELEASE + "_" + BuildConfig.VERSION_NAME;
    }

    // endregion

    // region User state

    public static boolean isLoggedIn() {
        UtkonosApplication app = UtkonosApplication.getApp();
        return app != null && app.userUtils != null && app.userUtils.isLogin();
    }

    public static boolean isConfirmedAdult() {
        return settings().getBoolean(SettingsManager.CONFIRMED_ADULT, false);
    }

    /**
     * Stores the answer together with the time it was given.
     */
    public static void setConfirmedAdult(boolean confirmed) {
        settings().setBoolean(SettingsManager.CONFIRMED_ADULT, confirmed);
        settings().setLong(SettingsManager.CONFIRMED_ADULT_TIME, System.currentTimeMillis());
    }

    public static boolean isNotifiedAboutAlcoholDelivery() {
        return settings().getBoolean(SettingsManager.NOTIFIED_ABOUT_ALCOHOL_DELIVERY, false);
    }

    /**
     * Stores the flag together with the time it was set.
     */
    public static void setNotifiedAboutAlcoholDelivery(boolean notified) {
        settings().setBoolean(SettingsManager.NOTIFIED_ABOUT_ALCOHOL_DELIVERY, notified);
        settings().setLong(SettingsManager.NOTIFIED_ABOUT_ALCOHOL_DELIVERY_TIME, System.currentTimeMillis());
    }

    public static void setPreferKeepAlcohol(boolean keep) {
        settings().setBoolean(SettingsManager.PREFER_KEEP_ALCOHOL, keep);
    }

    // endregion

    // region Rate-app dialog state

    public static boolean isDontAskAgainRateApp() {
        return settings().getBoolean(SettingsManager.DONT_ASK_AGAIN_RATE_APP, false);
    }

    public static void setDontAskAgainRateApp(boolean dontAskAgain) {
        settings().setBoolean(SettingsManager.DONT_ASK_AGAIN_RATE_APP, dontAskAgain);
    }

    public static boolean isUserRatedApp() {
        return settings().getBoolean(SettingsManager.USER_RATED_APP, false);
    }

    public static void setUserRatedApp(boolean rated) {
        settings().setBoolean(SettingsManager.USER_RATED_APP, rated);
    }

    public static int getRateAppDialogLaunches() {
        return settings().getInt(SettingsManager.RATE_APP_DIALOG_LAUNCHES, 0);
    }

    public static void setRateAppDialogLaunches(int launches) {
        settings().setInt(SettingsManager.RATE_APP_DIALOG_LAUNCHES, launches);
    }

    /**
     * Epoch milliseconds of the last show, 0 when the dialog was never shown.
     */
    public static long getRateAppDialogLastTime() {
        return settings().getLong(SettingsManager.RATE_APP_DIALOG_TIME, 0L);
    }

    /**
     * Stores the current time as the last show.
     */
    public static void setRateAppDialogLastTime() {
        settings().setLong(SettingsManager.RATE_APP_DIALOG_TIME, System.currentTimeMillis());
    }

    // endregion

    // region App update

    /**
     * True when the backend names a version newer than this app's VERSION_NAME. A null answer
     * (the check has not come back yet) gives false.
     */
    public static boolean isNeedToShowUpdate(ClientVersionSupportCheck version) {
        return version != null && compareVersions(BuildConfig.VERSION_NAME, version.getVersion()) < 0;
    }

    /**
     * The update dialog is due when an update is needed, the backend asks for the modal
     * (ShowModal) and the dialog has not been shown yet today (AppUpdateDialog stores the day it
     * was shown under last_app_update_showed_date as dd.MM.yyyy).
     */
    public static boolean isNeedToShowUpdateDialog(ClientVersionSupportCheck version) {
        if (!isNeedToShowUpdate(version) || !version.getShowModal()) {
            return false;
        }
        String lastShowed = settings().getString(SettingsManager.LAST_APP_UPDATE_SHOWED_DATE, "");
        String today = new SimpleDateFormat(UPDATE_SHOWED_DATE_PATTERN).format(Calendar.getInstance().getTime());
        return !today.equals(lastShowed);
    }

    /**
     * Compares dotted versions part by part as numbers ("4.9" &lt; "4.10"); a missing part counts as
     * 0 and only the leading digits of a part count ("5-beta" is 5). Negative when a &lt; b.
     */
    static int compareVersions(String a, String b) {
        String[] left = a == null ? new String[0] : a.trim().split("\\.");
        String[] right = b == null ? new String[0] : b.trim().split("\\.");
        int length = Math.max(left.length, right.length);
        for (int i = 0; i < length; i++) {
            long l = i < left.length ? leadingNumber(left[i]) : 0;
            long r = i < right.length ? leadingNumber(right[i]) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    private static long leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }

    // endregion

    // region Formatting

    private static String formatMoney(double value) {
        return new DecimalFormat("#0.00").format(value);
    }

    /**
     * Price with two decimals and the ruble sign, then the postfix, e.g. getPrice(120, "/кг")
     * gives "120.00 ₽/кг" (the decimal separator follows the default locale).
     */
    public static String getPrice(double price, String postfix) {
        return formatMoney(price) + RUBLE + (postfix == null ? "" : postfix);
    }

    /**
     * The sum still missing for an order, as sent by the backend (text), formatted like a price
     * but without the ruble sign. Empty or unreadable text gives "".
     */
    public static String getNecessarySum(String necessary) {
        if (TextUtils.isEmpty(necessary)) {
            return "";
        }
        try {
            return formatMoney(Double.parseDouble(necessary.trim().replace(',', '.')));
        } catch (NumberFormatException e) {
            Timber.e(e);
            return "";
        }
    }

    /**
     * Weight amount without a unit, at least one decimal and no more than three:
     * 1.0 gives "1.0", 1.5 gives "1.5", 0.125 gives "0.125".
     */
    public static String getNetWeight(double weight) {
        return new DecimalFormat("#0.0##").format(weight);
    }

    /**
     * Total weight of a cart or order in kilograms, e.g. 12.5 gives "12.5 кг".
     */
    public static String formatTotalWeight(double weight) {
        return new DecimalFormat("#0.##").format(weight) + " кг";
    }

    public static String getRating(int rating) {
        return String.valueOf(rating);
    }

    /**
     * The Russian form of a count word, chosen by the count: one for 1, 21, 31... (not 11), few
     * for 2-4, 22-24... (not 12-14), many for the rest.
     */
    private static String plural(int count, String one, String few, String many) {
        int n = Math.abs(count) % 100;
        int last = n % 10;
        if (n >= 11 && n <= 14) return many;
        if (last == 1) return one;
        if (last >= 2 && last <= 4) return few;
        return many;
    }

    /**
     * A masculine noun in the form its count needs: ("товар", 1) "товар", ("товар", 3) "товара",
     * ("товар", 5) "товаров".
     */
    public static String getPostfixByCount(String word, int count) {
        return plural(count, word, word + "а", word + "ов");
    }

    /** "оценка" / "оценки" / "оценок" for the number of votes. */
    public static String getVotesCount(int count) {
        return plural(count, "оценка", "оценки", "оценок");
    }

    /** "отзыв" / "отзыва" / "отзывов" for the number of comments. */
    public static String getCommentCount(int count) {
        return getPostfixByCount("отзыв", count);
    }

    /** "персону" / "персоны" / "персон", as in "Блюдо на 4 персоны". */
    public static String getPersonCount(int count) {
        return plural(count, "персону", "персоны", "персон");
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        String source = html == null ? "" : html;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(source);
    }

    /**
     * Now in the default time zone as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTimeStamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    /**
     * The colour with its alpha scaled by ratio (0..1, clamped); RGB stays as is.
     */
    public static int getColorWithAlpha(int color, float ratio) {
        float clamped = Math.max(0f, Math.min(1f, ratio));
        int alpha = Math.round(Color.alpha(color) * clamped);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Thins out the labels of a range seek bar: with more values than fit (5), the first and the
     * last value and evenly spaced ones between them are kept and the rest become -1 (no label).
     * Returns a new array of the same length; the input is not changed.
     */
    public static double[] sparseArrayForSeekbar(double[] values) {
        double[] result = values.clone();
        int length = result.length;
        if (length <= SEEKBAR_MAX_LABELS) {
            return result;
        }
        boolean[] keep = new boolean[length];
        for (int i = 0; i < SEEKBAR_MAX_LABELS; i++) {
            keep[Math.round((float) i * (length - 1) / (SEEKBAR_MAX_LABELS - 1))] = true;
        }
        for (int i = 0; i < length; i++) {
            if (!keep[i]) {
                result[i] = -1;
            }
        }
        return result;
    }

    // endregion

    // region Views and keyboard

    /**
     * Puts every title of the menu (and of its submenus) in the "serif" family, which
     * FontManager.overrideFont maps to the app's font.
     */
    public static void setSerifFontForMenu(Menu menu) {
        if (menu == null) return;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            CharSequence title = item.getTitle();
            if (title != null) {
                SpannableString styled = new SpannableString(title);
                styled.setSpan(new TypefaceSpan("serif"), 0, styled.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                item.setTitle(styled);
            }
            if (item.hasSubMenu()) {
                setSerifFontForMenu(item.getSubMenu());
            }
        }
    }

    /**
     * Hides the soft keyboard of the activity's focused view (or of its window).
     */
    public static void hideKeyBoard(Activity activity) {
        if (activity == null) return;
        View focused = activity.getCurrentFocus();
        if (focused == null) {
            focused = activity.getWindow().getDecorView();
        }
        hideKeyBoard(activity, focused);
    }

    /**
     * Hides the soft keyboard shown for the view's window.
     */
    public static void hideKeyBoard(Context context, View view) {
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the view and shows the soft keyboard for it.
     */
    public static void showKeyBoard(Context context, View view) {
        if (context == null || view == null) return;
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * How many grid columns of 180 dp fit across the screen; at least 1.
     */
    public static int calculateNoOfColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        return Math.max(1, (int) (dpWidth / GRID_COLUMN_WIDTH_DP));
    }

    // endregion

    // region Objects and text checks

    /**
     * A deep copy made by serialising the object; it and everything it holds must be
     * Serializable. Returns null (and logs) when that fails.
     */
    public static Object deepClone(Object object) {
        if (object == null) return null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * True when the text is a JSON object or array.
     */
    public static boolean isJSONValid(String text) {
        if (text == null) return false;
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException notObject) {
            try {
                new JSONArray(text);
                return true;
            } catch (JSONException notArray) {
                return false;
            }
        }
    }

    // endregion

    // region Device

    /**
     * Manufacturer and model, e.g. "Samsung SM-G991B"; just the model when it already starts with
     * the manufacturer's name.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (model.toLowerCase(Locale.ROOT).startsWith(manufacturer.toLowerCase(Locale.ROOT))) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) return "";
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * OS release with its SDK level, e.g. "13 (API 33)".
     */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * The active network's type, with its subtype for mobile networks (e.g. "WIFI",
     * "MOBILE LTE"); "none" without a connection.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("MissingPermission")
    public static String getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        String subtype = info.getSubtypeName();
        return TextUtils.isEmpty(subtype) ? info.getTypeName() : info.getTypeName() + " " + subtype;
    }

    /**
     * True when the device can place calls: it has telephony and a ready SIM.
     */
    public static boolean isTelephonyAvailable() {
        Context context = appContext();
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Samsung Pay can be offered on a Samsung device with the Samsung Pay app installed. Stores
     * the answer in UtkonosApplication.isReadyToPayBySamsungPay (read when orders are requested and
     * paid) and returns it.
     */
    public static boolean isReadyToPayBySamsungPay() {
        UtkonosApplication app = UtkonosApplication.getApp();
        boolean ready = false;
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            try {
                app.getPackageManager().getPackageInfo(SAMSUNG_PAY_PACKAGE, 0);
                ready = true;
            } catch (PackageManager.NameNotFoundException e) {
                ready = false;
            }
        }
        app.isReadyToPayBySamsungPay = ready;
        return ready;
    }

    // endregion
}
