/*
 * A compound input field that inflates view_utkonos_edit_text into itself and wraps an inner
 * EditText, a title label, a drop-down arrow and three underline views. Styleable attributes read
 * once in init set text size, colors, input type, line count, gravity, enabled state, length limit
 * and title behaviour; most public methods then forward straight to the EditText. refreshTitle
 * recomputes the title's visibility on every text change. setNormal, setPass and setError each
 * show one underline and do nothing when the line was turned off by attribute. Arrow clicks go to
 * an optional listener that can be set after construction.
 */
package ru.torletor.lentochka.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.torletor.R;

import timber.log.Timber;

public class UtkonosEditText extends FrameLayout {

    private int textPaddingBottom;
    private EditText mEditText;
    private ViewGroup mTextInputLayout;
    private UtkonosTextView mTitle;
    private View mMainLayout;
    /**
     * When true the title shows only while there is text; when false it is always GONE.
     */
    private boolean showTitleIfFilled;
    private int gravity;

    private String title;
    private String hint;
    private float textSize;
    private View arrowDown;
    /**
     * Fixed at inflation; when false the three underline-state setters do nothing.
     */
    private boolean showLine;
    private View underlineError;
    private View underlinePass;
    private View underlineNormal;
    private OnArrowDownClickListener onArrowDownClickListener;
    /**
     * Stays -1 unless the attribute is given, which means no length filter is installed.
     */
    private int maxLength;

    public UtkonosEditText(Context context) {
        // Passes null attributes, so every value falls back to the defaults given to the
        // TypedArray getters below.
        this(context, null);
    }

    public UtkonosEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public UtkonosEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        // Kept open until the end of init, because values are read from it all through the setup.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UtkonosEditText);


        mMainLayout = inflate(getContext(), ru.torletor.lentochka.R.layout.view_utkonos_edit_text, this);

        FontManager.setFont(mMainLayout);

        mTextInputLayout = mMainLayout.findViewById(ru.torletor.lentochka.R.id.textInputLayout);
        mEditText = mMainLayout.findViewById(ru.torletor.lentochka.R.id.edit_text);
        mTitle = mMainLayout.findViewById(ru.torletor.lentochka.R.id.title);
        arrowDown = mMainLayout.findViewById(ru.torletor.lentochka.R.id.arrowRight);
        underlineError = mMainLayout.findViewById(ru.torletor.lentochka.R.id.underlineError);
        underlineNormal = mMainLayout.findViewById(ru.torletor.lentochka.R.id.underlineNormal);
        underlinePass = mMainLayout.findViewById(ru.torletor.lentochka.R.id.underlinePass);

        // Dimensions come back in pixels; setTextSize later uses COMPLEX_UNIT_PX, so the size is
        // not scaled a second time.
        textSize = typedArray.getDimension(14, getResources().getDimension(ru.torletor.lentochka.R.dimen.defaultUtkonosEditTextSize));
        textPaddingBottom = (int) typedArray.getDimension(8, getResources().getDimension(ru.torletor.lentochka.R.dimen.defaultUtkonosEditTextPaddingBottom));
        showTitleIfFilled = typedArray.getBoolean(11, false);
        // Must follow the findViewById calls above, since showArrowDown uses arrowDown.
        showArrowDown(typedArray.getBoolean(9, false));
        // Without the attribute the keyboard action is Next.
        getEditText().setImeOptions(typedArray.getInt(4, EditorInfo.IME_ACTION_NEXT));
        mEditText.setTextColor(typedArray.getColor(12, mEditText.getCurrentTextColor()));
        mEditText.setHintTextColor(typedArray.getColor(13, mEditText.getCurrentHintTextColor()));
        title = typedArray.getString(15);
        hint = typedArray.getString(5);
        gravity = typedArray.getInt(0, Gravity.NO_GRAVITY);
        showLine = typedArray.getBoolean(10, true);
        int type = typedArray.getInt(3, InputType.TYPE_CLASS_TEXT);
        int lines = typedArray.getInt(6, 1);
        maxLength = typedArray.getInt(1, -1);
        boolean enabled = typedArray.getBoolean(2, true);

        setHint(hint);
        mTitle.setText(title);
        // The title takes its color from index 13, the entry also used for the hint color, and
        // otherwise keeps its own current color.
        mTitle.setTextColor(typedArray.getColor(
                13,
                mTitle.getCurrentTextColor()
        ));
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mEditText.setInputType(type);
        mEditText.setLines(lines);
        mEditText.setGravity(gravity);
        mEditText.setEnabled(enabled);
        // Only a positive limit installs a filter; with maxLength 10, input past ten characters is
        // dropped. setFilters replaces any filters the layout set on the EditText.
        if (maxLength > 0) {
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        // Recomputes title visibility on each edit, including text set in code.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshTitle();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (!showLine) {
            hideLine();
        }

        // Runs once here so the title already matches the text present after inflation, before any
        // edit triggers the watcher.
        refreshTitle();

        // The cast requires textInputLayout to sit in a LinearLayout; textPaddingBottom is applied
        // as its bottom margin.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTextInputLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, textPaddingBottom);
        mTextInputLayout.setLayoutParams(layoutParams);

        // The listener field is read at click time, so a listener set after construction still
        // receives clicks.
        arrowDown.setOnClickListener((v) -> {
            if (onArrowDownClickListener != null) {
                onArrowDownClickListener.onClick();
            }
        });

        typedArray.recycle();
    }

    public void append(CharSequence charSequence){
        mEditText.append(charSequence);
    }

    /**
     * Uses the system display density, not this view's context, and truncates: 3 dp at density 1.5
     * gives 4.5, returned as 4.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public void setEditTextLayoutParams(ViewGroup.LayoutParams layoutParams) {
        mEditText.setLayoutParams(layoutParams);
    }

    /**
     * Changes only the inner EditText; the frame's own enabled flag is left as it was.
     */
    @Override
    public void setEnabled(boolean enabled) {
        mEditText.setEnabled(enabled);
    }

    /**
     * The listener is attached to the inner EditText, so the view passed to it is that EditText,
     * not this frame.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        mEditText.setOnFocusChangeListener(l);
    }

    /**
     * INVISIBLE keeps the title's space, so the layout does not shift when text appears; GONE
     * removes that space entirely.
     */
    public void refreshTitle() {
        if (showTitleIfFilled) {
            if (!TextUtils.isEmpty(mEditText.getText())) {
                mTitle.setVisibility(VISIBLE);
            } else {
                mTitle.setVisibility(INVISIBLE);
            }
        } else {
            mTitle.setVisibility(GONE);
        }
    }

    public void setHint(String hint) {
        this.mEditText.setHint(hint);
    }

    public void setTitle(String title) {
        this.mTitle.setText(title);
    }

    public void setText(String text) {
        mEditText.setText(text);
        refreshTitle();
    }

    public void setInputType(int type) {
        mEditText.setInputType(type);
    }

    /**
     * The cast requires the EditText's parent to be a LinearLayout.
     */
    public void setLayoutGravity(int gravity) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mEditText.getLayoutParams();
        layoutParams.gravity = gravity;
        mEditText.setLayoutParams(layoutParams);
    }

    public void setMaxLines(int maxLines) {
        mEditText.setMaxLines(maxLines);
    }

    public void setRawInputType(int rawInputType) {
        mEditText.setRawInputType(rawInputType);
    }


    public void setTypeface(Typeface typeface, int style) {
        mEditText.setTypeface(typeface, style);
    }

    public Editable getText() {
        return mEditText.getText();
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        mEditText.setOnEditorActionListener(onEditorActionListener);
    }

    public void setSelection(int start) {
        mEditText.setSelection(start);
    }

    protected void onSelectionChanged(int selStart, int selEnd) {
    }

    public CharSequence getHint() {
        return mEditText.getHint();
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        mEditText.addTextChangedListener(textWatcher);
    }

    public void removeTextChangedListener(TextWatcher textWatcher) {
        mEditText.removeTextChangedListener(textWatcher);
    }

    public void setSelection(int start, int start2) {
        mEditText.setSelection(start, start2);
    }

    /**
     * Hides the keyboard only when the activity's window has a focused view. A null activity or
     * window raises NullPointerException, which is logged through Timber and not thrown.
     */
    public void hideKeyBoard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (activity.getWindow().getCurrentFocus() != null && inputManager != null) {
                inputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            }
        } catch (NullPointerException e) {
            Timber.e(e);
        }
    }

    public void showKeyBoard() {
        InputMethodManager inputManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void showArrowDown(boolean show) {
        arrowDown.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Hides all three lines without changing showLine, so a later setNormal, setPass or setError
     * can show a line again.
     */
    public void hideLine() {
        underlineError.setVisibility(GONE);
        underlineNormal.setVisibility(GONE);
        underlinePass.setVisibility(GONE);
    }

    /**
     * Each of the three state setters leaves exactly one underline visible.
     */
    public void setNormal() {
        if (showLine) {
            underlineError.setVisibility(GONE);
            underlineNormal.setVisibility(VISIBLE);
            underlinePass.setVisibility(GONE);
        }
    }

    public void setPass() {
        if (showLine) {
            underlineError.setVisibility(GONE);
            underlineNormal.setVisibility(GONE);
            underlinePass.setVisibility(VISIBLE);
        }
    }

    public void setError() {
        if (showLine) {
            underlineError.setVisibility(VISIBLE);
            underlineNormal.setVisibility(GONE);
            underlinePass.setVisibility(GONE);
        }
    }

    public interface OnArrowDownClickListener {
        void onClick();
    }

    public void setOnArrowDownClickListener(OnArrowDownClickListener onArrowDownClickListener) {
        this.onArrowDownClickListener = onArrowDownClickListener;
    }

    /**
     * Makes any edit reset the underline to normal, so after setError the next keystroke clears
     * the error line. Each call adds another watcher.
     */
    public void addSetNormalTextWatcher() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setNormal();
            }
        });
    }
}
