/*
 * TextView that applies the bundled regular font resource in each of its three constructors. The
 * font load is skipped when isInEditMode is true, so layout editor previews fall back to the
 * default typeface instead of loading the font resource.
 */
package ru.torletor.lentochka.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import ru.torletor.lentochka.R;

public class UtkonosRegularTextView extends AppCompatTextView {
    public UtkonosRegularTextView(Context context) {
        super(context);
        if (!isInEditMode()) setTypeface(ResourcesCompat.getFont(context, R.font.ttfirs_neue_regular));
    }

    public UtkonosRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) setTypeface(ResourcesCompat.getFont(context, R.font.ttfirs_neue_regular));
    }

    public UtkonosRegularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) setTypeface(ResourcesCompat.getFont(context, R.font.ttfirs_neue_regular));
    }
}
