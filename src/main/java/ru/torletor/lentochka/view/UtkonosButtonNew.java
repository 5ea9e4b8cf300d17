/*
 * A frame that inflates view_utkonos_button_new into itself and gives the inner text view the
 * ttfirs_neue_medium font outside edit mode. Constructors that receive attributes take the label
 * text from the first UtkonosButtonNew styleable entry. The context-only constructor has no
 * attributes, so its label is whatever the inflated layout defines.
 */
package ru.torletor.lentochka.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import ru.torletor.lentochka.R;

/**
 * Обновленная кнопка с кустомным шрифтом
 */
public class UtkonosButtonNew extends FrameLayout {

    private View view;
    private UtkonosTextView utkonosTextView;

    public UtkonosButtonNew(@NonNull Context context) {
        super(context);
        init();
    }

    public UtkonosButtonNew(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public UtkonosButtonNew(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init() {
        view = inflate(getContext(), R.layout.view_utkonos_button_new, this);
        utkonosTextView = view.findViewById(R.id.buttonNewText);
        if (!isInEditMode()) {
            Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.ttfirs_neue_medium);
            utkonosTextView.setTypeface(typeface);
        }
    }

    private void init(AttributeSet attrs) {
        // Entry 0 is the label; getString returns null when the attribute is absent, and setText
        // then shows empty text.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, ru.torletor.R.styleable.UtkonosButtonNew);
        String text = typedArray.getString(0);
        // Recycled before inflation because only the string is needed afterwards.
        typedArray.recycle();
        // Inflating with this as the root attaches the layout to the frame and returns the frame,
        // so findViewById searches the new children.
        view = inflate(getContext(), R.layout.view_utkonos_button_new, this);
        utkonosTextView = view.findViewById(R.id.buttonNewText);
        utkonosTextView.setText(text);

        if (!isInEditMode()) {
            Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.ttfirs_neue_medium);
            utkonosTextView.setTypeface(typeface);
        }
    }
}
