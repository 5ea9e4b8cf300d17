// Stand-in for Google Pay (com.google.android.gms.wallet.PaymentData), which is not served: the
// payment's JSON, carried in a result Intent under EXTRA_KEY. The billing stand-in never pays, so it
// never puts one there.
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {
    static final String EXTRA_KEY = "com.google.android.gms.wallet.PaymentData";

    private final String json;

    PaymentData(String json) {
        this.json = json;
    }

    /** The payment carried by a result Intent, or null when it holds none. */
    public static PaymentData getFromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra(EXTRA_KEY);
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
