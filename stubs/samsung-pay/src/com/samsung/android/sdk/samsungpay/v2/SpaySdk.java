// Stand-in for the Samsung Pay SDK v2 (com.samsung.android.sdk.samsungpay.v2), which is not served: the
// service types and card brands.
package com.samsung.android.sdk.samsungpay.v2;

public abstract class SpaySdk {

    public enum ServiceType {
        INAPP_PAYMENT
    }

    public enum Brand {
        VISA, MASTERCARD
    }
}
