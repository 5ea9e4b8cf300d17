/*
 * A button whose three constructors each replace the typeface with the ttfirs_neue_medium font
 * resource. The font load is skipped in edit mode, so the layout preview keeps the default
 * typeface.
 */
package ru.torletor.lentochka.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.res.ResourcesCompat;

import ru.torletor.lentochka.R;

public class UtkonosButton extends AppCompatButton {

    public UtkonosButton(Context context) {
        super(context);
        if (!isInEditMode()) {
            setTypeface(ResourcesCompat.getFont(context, R.font.ttfirs_neue_medium));
        }
    }

    public UtkonosButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            setTypeface(ResourcesCompat.getFont(context, R.font.ttfirs_neue_medium));
        }

    }

    public UtkonosButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            setTypeface(ResourcesCompat.getFont(context, R.font.ttfirs_neue_medium));
        }
    }

    /**
     * Passes the click through unchanged and returns whether a click listener was called.
     */
    @Override
    public boolean performClick() {
        boolean b = super.performClick();
        return b;
    }
}
