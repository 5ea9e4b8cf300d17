// Stand-in for the Samsung Pay SDK v2 (com.samsung.android.sdk.samsungpay.v2), which is not served: the
// card chosen on the payment sheet, with its metadata.
package com.samsung.android.sdk.samsungpay.v2.payment;

import android.os.Bundle;

public class CardInfo {
    private final Bundle cardMetaData;

    public CardInfo(Bundle cardMetaData) {
        this.cardMetaData = cardMetaData;
    }

    public Bundle getCardMetaData() {
        return cardMetaData;
    }
}
