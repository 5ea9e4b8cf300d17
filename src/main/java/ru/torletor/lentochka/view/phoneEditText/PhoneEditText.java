package ru.torletor.lentochka.view.phoneEditText;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import ru.torletor.lentochka.view.MaskedEditText;

/**
 * Phone number field: a MaskedEditText with the phone keyboard. Its holders set the mask
 * ("+7 (###) ###-##-##") and read the typed digits with getRawText().
 */
public class PhoneEditText extends MaskedEditText {

    public PhoneEditText(Context context) {
        super(context);
        setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "inputType") == null) {
            setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "inputType") == null) {
            setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }
}
