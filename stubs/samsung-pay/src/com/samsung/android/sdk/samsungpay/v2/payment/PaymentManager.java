// Stand-in for the Samsung Pay SDK v2 (com.samsung.android.sdk.samsungpay.v2), which is not served: a
// payments service that takes no payments: every in-app payment ends in onFailure, delivered on the
// main thread, and no sheet is shown.
package com.samsung.android.sdk.samsungpay.v2.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

public class PaymentManager {
    /** The error code given to onFailure: Samsung Pay is not available on this device. */
    private static final int ERROR_NOT_AVAILABLE = -1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PaymentManager(Context context, PartnerInfo partnerInfo) {
        if (context == null || partnerInfo == null) {
            throw new NullPointerException("context and partnerInfo are needed");
        }
    }

    public void startInAppPayWithCustomSheet(CustomSheetPaymentInfo info, CustomSheetTransactionInfoListener listener) {
        if (info == null || listener == null) {
            throw new NullPointerException("payment info and listener are needed");
        }
        mainHandler.post(() -> listener.onFailure(ERROR_NOT_AVAILABLE, new Bundle()));
    }

    /** No sheet is shown, so there is none to update. */
    public void updateSheet(CustomSheet sheet) {
        throw new IllegalStateException("no payment sheet is shown");
    }

    public interface CustomSheetTransactionInfoListener {
        void onCardInfoUpdated(CardInfo cardInfo, CustomSheet customSheet);

        void onSuccess(CustomSheetPaymentInfo paymentInfo, String paymentCredential, Bundle extraPaymentData);

        void onFailure(int errorCode, Bundle errorData);
    }
}
