// Stand-in for the Samsung Pay SDK v2 (com.samsung.android.sdk.samsungpay.v2), which is not served: the
// partner's service id and extra data handed to PaymentManager.
package com.samsung.android.sdk.samsungpay.v2;

import android.os.Bundle;

public class PartnerInfo {
    private final String serviceId;
    private final Bundle data;

    public PartnerInfo(String serviceId, Bundle data) {
        this.serviceId = serviceId;
        this.data = data;
    }

    public String getServiceId() {
        return serviceId;
    }

    public Bundle getData() {
        return data;
    }
}
