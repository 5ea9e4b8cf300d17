/*
 * Runs a Samsung Pay in-app payment with a custom sheet showing goods, delivery and a total, and
 * reports the outcome as sticky EventBus confirmation or error events. samsungPayProcess stores
 * the order number and amounts in fields and parses the total. After a 300 ms delay it builds the
 * transaction listener and starts the payment. The sheet builder and the listener callbacks read
 * those same fields later, so a second call before the callbacks arrive changes the values the
 * sheet updates use.
 */
package ru.torletor.lentochka;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AmountBoxControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.events.SamsungPayConfirmationEvent;
import ru.torletor.lentochka.events.SamsungPayErrorEvent;

import timber.log.Timber;

public class SamsungPayHelperNew {

    private static final String TAG = "SamsungPayHelper";

    private Context mContext;

    // ---------------------------- SAMSUNG PAY -------------------------------------------------------------

    protected static final String PRODUCT_ITEM_ID = "productItemId";
    protected static final String PRODUCT_SHIPPING_ID = "productShippingId";
    protected static final String AMOUNT_CONTROL_ID = "amountControlId";

    /**
     * Rebuilt each time a payment starts; onCardInfoUpdated calls updateSheet on whichever manager
     * the field holds at that moment.
     */
    private PaymentManager samsungPaymentManager;
    private PaymentManager.CustomSheetTransactionInfoListener samsungTransactionListener;
    private double baseGoodsCost;
    private double deliveryPrice;
    /**
     * finalPrice is the parsed total string and is not recomputed from the two amounts above, so
     * the sheet total can differ from goods plus delivery.
     */
    private double finalPrice;
    private String orderId;

    // -------------------------- ШТАТНЫЙ КОНСТРУКТОР ------------------------------------------------------

    public SamsungPayHelperNew(Context context) {
        mContext = context;
    }

    // -------------------------- ШТАТНЫЕ МЕТОДЫ ------------------------------------------------------------

    public void samsungPayProcess(String orderNum, double amount, double shippingCost, String total) {
        orderId = orderNum;
        baseGoodsCost = amount;
        deliveryPrice = shippingCost;
        final DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        finalPrice = getTotalCost(total);
        // A total of zero or less ends in an error event instead of a payment. Because
        // getTotalCost returns 0 for text it cannot parse, input such as "abc" also takes the else
        // branch.
        if (finalPrice > 0) {
            // Handler() binds to the calling thread's Looper, so this method must run on a thread
            // that has one.
            new Handler().postDelayed(
                    () -> {
                        // The listener field must be set first, because startSamsungInAppPay
                        // passes this field to the SDK.
                        samsungTransactionListener = createSamsungTransactionInfoListener();
                        startSamsungInAppPay(orderId);
                    },
                    300
            );

        } else {
            Timber.e("Ошибка оплаты Samsung Pay. Расхождение контрольных сумм. %s %s", finalPrice, total);
            EventBus.getDefault().postSticky(new SamsungPayErrorEvent("Ошибка оплаты Samsung Pay. Расхождение контрольных сумм"));
        }
    }

    /**
     * A new PaymentManager is built for each payment. The exceptions caught here are logged,
     * and a sticky error event is posted for them.
     */
    private void startSamsungInAppPay(String orderNum) {
        try {
            Bundle extraData = new Bundle();
            extraData.putString(
                    "PartnerServiceType",
                    SpaySdk.ServiceType.INAPP_PAYMENT.toString()
            );
            // The service id comes from a string resource, and the bundle marks the partner as an
            // in-app payment service.
            PartnerInfo samsungPartnerInfo = new PartnerInfo(
                    mContext.getResources().getString(R.string.samsung_pay_release_service_id),
                    extraData
            );
            samsungPaymentManager = new PaymentManager(mContext, samsungPartnerInfo);
            samsungPaymentManager.startInAppPayWithCustomSheet(
                    makeCustomSheetPaymentInfo(),
                    samsungTransactionListener
            );
        } catch (IllegalStateException | NullPointerException | IllegalArgumentException e) {
            Timber.e(e);
            EventBus.getDefault().postSticky(new SamsungPayErrorEvent("Ошибка оплаты Samsung Pay"));
        }
    }

    private PaymentManager.CustomSheetTransactionInfoListener createSamsungTransactionInfoListener() {
        return new PaymentManager.CustomSheetTransactionInfoListener() {

            @Override
            public void onCardInfoUpdated(CardInfo cardInfo, CustomSheet customSheet) {
                // The control and item ids must match those given in makeAmountControl, so that
                // the lookup and updates reach the same control and rows.
                AmountBoxControl amountControl =
                        (AmountBoxControl) customSheet.getSheetControl(AMOUNT_CONTROL_ID);
                amountControl.updateValue(PRODUCT_ITEM_ID, baseGoodsCost);
                amountControl.updateValue(PRODUCT_SHIPPING_ID, deliveryPrice);
                amountControl.setAmountTotal(finalPrice, "_price_only_");
                customSheet.updateControl(amountControl);
                // If the updated sheet cannot be pushed, the failure is only logged and no error
                // event is posted.
                try {
                    samsungPaymentManager.updateSheet(customSheet);
                } catch (IllegalStateException | NullPointerException e) {
                    Timber.e(e);
                }
            }

            @Override
            public void onSuccess(CustomSheetPaymentInfo samsungPaymentInfo, String paymentInfo, Bundle transactionData) {
                try {
                    final String dPan = samsungPaymentInfo.getCardInfo().getCardMetaData().getString("last4Dpan", "");
                    final String fPan = samsungPaymentInfo.getCardInfo().getCardMetaData().getString("last4Fpan", "");
                } catch (NullPointerException e) {
                    Timber.e(e);
                }
                // Subscribers receive the SDK's paymentInfo string unchanged. Because the event is
                // sticky, a subscriber that registers after this call still gets it.
                EventBus.getDefault().postSticky(new SamsungPayConfirmationEvent(paymentInfo));
            }

            @Override
            public void onFailure(int errorCode, Bundle bundle) {
                Timber.e("Ошибка оплаты Samsung Pay. Код ошибки: %s", errorCode);
                // The SDK error code is included in the message text.
                EventBus.getDefault().postSticky(new SamsungPayErrorEvent("Ошибка оплаты Samsung Pay. Код ошибки: " + errorCode));
            }
        };
    }

    private CustomSheetPaymentInfo makeCustomSheetPaymentInfo() {
        // Only Visa and Mastercard cards are offered on the sheet.
        final ArrayList<SpaySdk.Brand> brandList = new ArrayList<>();
        brandList.add(SpaySdk.Brand.VISA);
        brandList.add(SpaySdk.Brand.MASTERCARD);

        // Формирование GUI окна оплаты
        CustomSheet customSheet = new CustomSheet();
        AmountBoxControl amountBoxControl = makeAmountControl();
        customSheet.addControl(amountBoxControl);

        // The order number is read from the orderId field set in samsungPayProcess. The address
        // section is hidden and recurring payments are turned off.
        return new CustomSheetPaymentInfo.Builder()
                .setMerchantId("123456")
                .setMerchantName("Гипермаркет Ленточка")
                .setOrderNumber(orderId)
                .setAddressInPaymentSheet(CustomSheetPaymentInfo.AddressInPaymentSheet.DO_NOT_SHOW)
                .setAllowedCardBrands(brandList)
                .setCardHolderNameEnabled(true)
                .setRecurringEnabled(false)
                .setCustomSheet(customSheet)
                .build();
    }
    
    private AmountBoxControl makeAmountControl() {
        // Amounts are in RUB. The two items use the same ids that onCardInfoUpdated later updates.
        AmountBoxControl amountBoxControl = new AmountBoxControl(AMOUNT_CONTROL_ID, "RUB");
        amountBoxControl.addItem(
                PRODUCT_ITEM_ID,
                "Товары",
                baseGoodsCost,
                ""
        );
        amountBoxControl.addItem(
                PRODUCT_SHIPPING_ID,
                "Доставка",
                deliveryPrice,
                ""
        );
        amountBoxControl.setAmountTotal(finalPrice, "_price_only_");
        return amountBoxControl;
    }

    private static String toRub(double rub) {
        // Scales a value down by one million and rounds to two places, half-even: 12345678 gives
        // 12.345678 and then 12.35. Dividing by a power of ten always terminates, so divide
        // without a MathContext does not throw here.
        return BigDecimal.valueOf(rub)
                .divide(BigDecimal.valueOf(1_000_000))
                .setScale(2, RoundingMode.HALF_EVEN).toString();
    }

    // Вычисление общей стоимости заказа
    private double getTotalCost(String finalPrice) {
        double finalPriceD = 0;

        try {
            // "1499.90" gives 1499.9. Text that cannot be parsed leaves the result at 0, which
            // samsungPayProcess treats as an error.
            finalPriceD = Double.valueOf(finalPrice);
        } catch (NumberFormatException e) {
            Timber.e(e);
        }
        return finalPriceD;
    }

}
