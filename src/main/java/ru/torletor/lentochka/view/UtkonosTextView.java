/*
 * TextView that applies the bundled medium font resource in each constructor, skipping the font
 * load in layout editor previews. setRegular swaps in the regular font at runtime, and
 * performClick simply defers to the superclass.
 */
package ru.torletor.lentochka.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import ru.torletor.lentochka.R;

public class UtkonosTextView extends AppCompatTextView {
    public UtkonosTextView(Context context) {
        super(context);
        if (!isInEditMode()) setTypeface(ResourcesCompat.getFont(context, R.font.ttfirs_neue_medium));
    }

    public UtkonosTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) setTypeface(ResourcesCompat.getFont(context, R.font.ttfirs_neue_medium));
    }

    public UtkonosTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) setTypeface(ResourcesCompat.getFont(context, R.font.ttfirs_neue_medium));
    }

    /**
     * Loads the font from resources on every call, using the view's own context.
     */
    public void setRegular(){
        setTypeface(ResourcesCompat.getFont(getContext(), R.font.ttfirs_neue_regular));
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
