// Stand-in for Google Pay (com.google.android.gms.wallet.PaymentsClient), which is not served: a
// billing service that takes no payments. isReadyToPay answers false and loadPaymentData fails with
// an ApiException whose status says Google Pay is not available.
package com.google.android.gms.wallet;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    static final String NOT_AVAILABLE = "Google Pay is not available";

    PaymentsClient(Context context, Wallet.WalletOptions options) {
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(false);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED, NOT_AVAILABLE)));
    }
}
