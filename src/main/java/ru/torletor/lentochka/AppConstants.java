/*
 * Shared constants: payment type codes, activity request codes, reminder intervals in days and
 * payment modes.
 */
package ru.torletor.lentochka;

public class AppConstants {

    /**
     * Payment codes are strings, while the MODE_PAYMENT_* values below are separate int constants.
     */
    public static final String PAYMENT_SAMSUNG_PAY = "204";
    public static final String PAYMENT_GOOGLE_PAY = "210";

    public static final String PAYMENT_TYPE_BINDING_CARD = "302";
    public static final String PAYMENT_TYPE_CARD = "2";
    public static final String PAYMENT_TYPE_CASH = "1";

    /**
     * The two request codes differ, so results of the payment-data and sign-in requests can be
     * told apart.
     */
    public static final int REQUEST_CODE_LOAD_PAYMENT_DATA = 1420;
    public static final int REQUEST_CODE_GOOGLE_SIGN_IN = 1427;

    public static final String LOYALTY_CARD_PARTNER_NAME_VKUSVILL = "vkusvill";

    public static final int DAYS_BEFORE_PUSH_REQUEST = 14;
    public static final int DAYS_BEFORE_UPDATE_REQUEST = 1;

    public static final int SEND_SMS_FREQUENCY = 90 * 1000;

    public static final int MODE_PAYMENT_USER = 0;
    public static final int MODE_PAYMENT_GOOGLE_PAY = 1;
    public static final int MODE_PAYMENT_SAMSUNG_PAY = 2;
}
