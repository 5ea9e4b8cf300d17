/*
 * Spinner-like field built from text views. It shows the chosen text or, when none is set, the
 * hint in gray, and shows a title only while text is present. Hint, text, title and color live in
 * fields, and textRefresh redraws the display from them, so setText and setHint take effect at
 * once while setTitle waits for the next refresh. Other methods toggle a progress view, the arrow
 * and an underline state, and isError and isPass read that state back from view visibility.
 */
package ru.torletor.lentochka.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import ru.torletor.R;

public class UtkonosSpinner extends FrameLayout {

    private View mMainLayout;
    private UtkonosTextView mEditText;
    private UtkonosTextView mSpinnerTitle;
    private View progress;
    private View arrowDown;
    private View underlineError;
    private View underlineNormal;
    private View underlinePass;
    private View exclamationPoint;
    private Context mContext;

    /**
     * Empty strings stand for absent values; the setters map null to "" so textRefresh can test
     * with TextUtils.isEmpty.
     */
    private String hint = "";
    private String text = "";
    private String title = "";
    /**
     * Color for real text, remembered so textRefresh can restore it after the gray hint has been
     * shown.
     */
    private int textColor;
    private boolean hideArrowDown;
    /**
     * When true, setError also shows the exclamation mark; every other state hides it.
     */
    private boolean showExclamationPoint;

    public UtkonosSpinner(@NonNull Context context) {
        this(context, null);
    }

    public UtkonosSpinner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UtkonosSpinner);

        mMainLayout = inflate(getContext(), ru.torletor.lentochka.R.layout.view_utkonos_spinner, this);
        mEditText = mMainLayout.findViewById(ru.torletor.lentochka.R.id.spinnerText);
        mSpinnerTitle = mMainLayout.findViewById(ru.torletor.lentochka.R.id.spinnerTitle);
        progress = mMainLayout.findViewById(ru.torletor.lentochka.R.id.progress);
        arrowDown = mMainLayout.findViewById(ru.torletor.lentochka.R.id.arrowRight);
        exclamationPoint = mMainLayout.findViewById(ru.torletor.lentochka.R.id.exclamationPoint);
        underlineError = mMainLayout.findViewById(ru.torletor.lentochka.R.id.underlineError);
        underlineNormal = mMainLayout.findViewById(ru.torletor.lentochka.R.id.underlineNormal);
        underlinePass = mMainLayout.findViewById(ru.torletor.lentochka.R.id.underlinePass);

        mEditText.setGravity(typedArray.getInt(0, Gravity.NO_GRAVITY));

        hideArrowDown = typedArray.getBoolean(5, false);
        showExclamationPoint = typedArray.getBoolean(2, false);

        arrowDown.setVisibility(hideArrowDown ? GONE : VISIBLE);
        exclamationPoint.setVisibility(GONE);

        setHint(typedArray.getString(1));
        setTitle(typedArray.getString(4));
        // textColor is stored before textRefresh runs; setTextColor paints the showing hint in
        // that color too, and the refresh that follows restores the gray hint color while text is
        // still empty.
        setTextColor(textColor = typedArray.getColor(3, ContextCompat.getColor(getContext(), ru.torletor.lentochka.R.color.styleLightPrimary)));
        textRefresh();

        // Starts with only the normal underline shown.
        setNormal();

        typedArray.recycle();
    }

    public void setHint(String hint) {
        this.hint = hint == null ? "" : hint;
        textRefresh();
    }

    /**
     * Doesn't redraw: the new title appears on the next setText or setHint, and only while text is
     * non-empty.
     */
    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    private void textRefresh() {
        if (TextUtils.isEmpty(text)) {
            mEditText.setText(hint);
            mEditText.setTextColor(ResourcesCompat.getColor(getResources(), ru.torletor.lentochka.R.color.styleLightGrayBlue, null));
            mSpinnerTitle.setVisibility(GONE);
        } else {
            mEditText.setText(text);
            mEditText.setTextColor(textColor);
            mSpinnerTitle.setText(title);
            mSpinnerTitle.setVisibility(VISIBLE);
        }
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        textRefresh();
    }

    @Override
    public void setTextAlignment(int textAlignment) {
        mEditText.setTextAlignment(textAlignment);
    }

    /**
     * Applies immediately even while the hint is showing; the next textRefresh turns the hint gray
     * again.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        mEditText.setTextColor(textColor);
    }

    public UtkonosTextView getTextView() {
        return mEditText;
    }

    /**
     * Returns "" rather than null when no text has been set.
     */
    public String getText() {
        return text;
    }

    public void showProgress() {
        progress.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
    }

    public boolean isProgress() {
        return progress.getVisibility() == VISIBLE;
    }

    public boolean isError() {
        return underlineError.getVisibility() == VISIBLE;
    }

    public boolean isPass() {
        return underlinePass.getVisibility() == VISIBLE;
    }

    public void showArrowDown(boolean show) {
        arrowDown.setVisibility(show ? VISIBLE : GONE);
    }

    public void setNormal() {
        underlineError.setVisibility(GONE);
        underlineNormal.setVisibility(VISIBLE);
        underlinePass.setVisibility(GONE);
        exclamationPoint.setVisibility(GONE);
    }

    public void hideUnderline() {
        underlineError.setVisibility(GONE);
        underlineNormal.setVisibility(GONE);
        underlinePass.setVisibility(GONE);
        exclamationPoint.setVisibility(GONE);
    }

    public void setPass() {
        underlineError.setVisibility(GONE);
        underlineNormal.setVisibility(GONE);
        underlinePass.setVisibility(VISIBLE);
        exclamationPoint.setVisibility(GONE);
    }

    /**
     * Unlike the other states, the exclamation mark is shown here only if the attribute enabled
     * it.
     */
    public void setError() {
        underlineError.setVisibility(VISIBLE);
        underlineNormal.setVisibility(GONE);
        underlinePass.setVisibility(GONE);
        if (showExclamationPoint) exclamationPoint.setVisibility(VISIBLE);
    }
}
