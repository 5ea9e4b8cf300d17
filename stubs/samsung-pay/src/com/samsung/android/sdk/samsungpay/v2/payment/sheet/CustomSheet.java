// Stand-in for the Samsung Pay SDK v2 (com.samsung.android.sdk.samsungpay.v2), which is not served: the
// custom payment sheet: its controls, by id.
package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomSheet {
    private final Map<String, SheetControl> controls = new LinkedHashMap<>();

    public void addControl(SheetControl control) {
        if (controls.containsKey(control.getControlId())) {
            throw new IllegalArgumentException("control " + control.getControlId() + " is already on the sheet");
        }
        controls.put(control.getControlId(), control);
    }

    public SheetControl getSheetControl(String controlId) {
        return controls.get(controlId);
    }

    public void updateControl(SheetControl control) {
        if (!controls.containsKey(control.getControlId())) {
            throw new IllegalArgumentException("control " + control.getControlId() + " is not on the sheet");
        }
        controls.put(control.getControlId(), control);
    }
}
