/*
 * Compound phone-number field. It inflates a layout holding a PhoneEditText, a title, an arrow and
 * three underline views, then configures them in init from UtkonosEditText styled attributes.
 * Title visibility follows the field's content through refreshTitle, which runs on every text
 * change. The underlines show one of three states (normal, pass or error) unless the line is
 * switched off. Text set from outside has "+7" stripped, and getRawText puts a leading 7 back, so
 * the field holds the number without the country prefix; most other methods forward straight to
 * the inner edit text.
 */
package ru.torletor.lentochka.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.torletor.R;
import ru.torletor.lentochka.view.phoneEditText.PhoneEditText;

import timber.log.Timber;

public class UtkonosPhoneEditText extends FrameLayout {

    private View mMainLayout;
    private ViewGroup mTextInputLayout;
    private PhoneEditText mEditText;
    private UtkonosTextView mTitle;
    private View arrowDown;
    private View underlineNormal;
    private View underlinePass;
    private View underlineError;
    private float textSize;
    private int textPaddingBottom;
    private boolean showTitleIfFilled;
    /**
     * Mask string read from attributes; it stays here until the first focus change, when it is
     * handed to PhoneEditText.setMask.
     */
    private String mask;
    private String hint;
    private String title;
    /**
     * When false, hideLine runs in init and setNormal, setPass and setError do nothing, so the
     * underlines stay hidden for the view's lifetime.
     */
    private boolean showLine;
    private int gravity;
    private OnArrowDownClickListener onArrowDownClickListener;
    private boolean isShowMask = false;

    public UtkonosPhoneEditText(@NonNull Context context) {
        this(context, null);
    }

    public UtkonosPhoneEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public UtkonosPhoneEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        // The styled array must stay open until every attribute has been read; it is recycled only
        // at the end of init and must not be used after that.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UtkonosEditText);

        // With this view as root, inflate attaches the layout to this FrameLayout and returns it,
        // so the lookups below search the inflated children.
        mMainLayout = inflate(getContext(), ru.torletor.lentochka.R.layout.view_utkonos_phone_edit_text, this);
        FontManager.setFont(mMainLayout);
        mTextInputLayout = mMainLayout.findViewById(ru.torletor.lentochka.R.id.textInputLayout);
        mEditText = mMainLayout.findViewById(ru.torletor.lentochka.R.id.masked_edit_text);
        mTitle = mMainLayout.findViewById(ru.torletor.lentochka.R.id.title);
        arrowDown = mMainLayout.findViewById(ru.torletor.lentochka.R.id.arrowRight);
        underlineError = mMainLayout.findViewById(ru.torletor.lentochka.R.id.underlineError);
        underlineNormal = mMainLayout.findViewById(ru.torletor.lentochka.R.id.underlineNormal);
        underlinePass = mMainLayout.findViewById(ru.torletor.lentochka.R.id.underlinePass);

        // Both sizes fall back to dimension resources when the attribute is absent; getDimension
        // yields pixels, which matches COMPLEX_UNIT_PX when textSize is applied below.
        textSize = typedArray.getDimension(14, getResources().getDimension(ru.torletor.lentochka.R.dimen.defaultUtkonosEditTextSize));
        textPaddingBottom = (int) typedArray.getDimension(8, getResources().getDimension(ru.torletor.lentochka.R.dimen.defaultUtkonosEditTextPaddingBottom));

        showTitleIfFilled = typedArray.getBoolean(11, false);
        showArrowDown(typedArray.getBoolean(9, false));
        // Colors default to what the inflated edit text already uses, so a missing attribute
        // leaves the layout's color unchanged.
        mEditText.setTextColor(typedArray.getColor(12, mEditText.getCurrentTextColor()));
        mEditText.setHintTextColor(typedArray.getColor(13, mEditText.getCurrentHintTextColor()));

        title = typedArray.getString(15);
        hint = typedArray.getString(5);
        mask = typedArray.getString(7);
        // the mask is applied on the first focus change only
        mEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!isShowMask) {
                isShowMask = true;
                mEditText.setMask(mask);
            }
        });
        gravity = typedArray.getInt(0, Gravity.NO_GRAVITY);
        showLine = typedArray.getBoolean(10, true);

        int inputType = typedArray.getInt(3, InputType.TYPE_CLASS_TEXT);
        int maxLines = typedArray.getInt(6, 1);
        // The default of -1, like 0, installs no length filter; only a positive value adds one.
        int maxLength = typedArray.getInt(1, -1);
        boolean enabled = typedArray.getBoolean(2, true);

        setHint(hint);
        mTitle.setText(title);
        mTitle.setTextColor(typedArray.getColor(13, mTitle.getCurrentTextColor()));
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mEditText.setInputType(inputType);
        mEditText.setLines(maxLines);
        mEditText.setGravity(gravity);
        mEditText.setEnabled(enabled);
        if (maxLength > 0) {
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        // Every text change, including those from setText and append, re-evaluates the title
        // visibility.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                refreshTitle();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        if (!showLine) hideLine();

        // Runs once here for the initial content, because the watcher fires only on later changes.
        refreshTitle();

        // The cast requires the text input layout's parent in the inflated layout to be a
        // LinearLayout; textPaddingBottom becomes its bottom margin.
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mTextInputLayout.getLayoutParams();
        llp.setMargins(0, 0, 0, textPaddingBottom);
        mTextInputLayout.setLayoutParams(llp);

        // The click is forwarded only when a listener is set; with none, tapping the arrow does
        // nothing.
        arrowDown.setOnClickListener(v -> {
            if (onArrowDownClickListener != null) onArrowDownClickListener.onClick();
        });

        typedArray.recycle();
    }

    public void append(CharSequence text) {
        mEditText.append(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the inner field is enabled or disabled; the FrameLayout's own enabled state is left
        // as it was.
        mEditText.setEnabled(enabled);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        mEditText.setOnFocusChangeListener(onFocusChangeListener);
    }

    /**
     * INVISIBLE keeps the title's space while the field is empty, so the layout doesn't shift when
     * text appears; GONE removes that space when titles are turned off.
     */
    public void refreshTitle() {
        if (showTitleIfFilled) {
            if (!TextUtils.isEmpty(mEditText.getText())) mTitle.setVisibility(VISIBLE);
            else mTitle.setVisibility(INVISIBLE);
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

    /**
     * text must not be null. Every "+7" is removed before setting, e.g. "+79001234567" becomes
     * "9001234567".
     */
    public void setText(String text) {
        text = text.replace("+7","");
        this.mEditText.setText(text);
        refreshTitle();
    }

    public void setInputType(int inputType) {
        this.mEditText.setInputType(inputType);
    }

    public void setMaxLines(int maxLines) {
        this.mEditText.setMaxLines(maxLines);
    }

    public Editable getText() {
        return mEditText.getText();
    }
    /**
     * Метод выдает номер телефона только цифрами, с ведущей 7
     *
     * @return номер телефона без "+"
     */
    public String getRawText() {
        // Whatever PhoneEditText.getRawText returns is appended after the 7, e.g. "9001234567"
        // gives "79001234567"; this mirrors setText stripping "+7".
        String text = "7";
        text += mEditText.getRawText();
        return text;
    }
    public EditText getEditText() {
        return mEditText;
    }

    public void setSelection(int index) {
        mEditText.setSelection(index);
    }

    public CharSequence getHint() {
        return mEditText.getHint();
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        mEditText.addTextChangedListener(textWatcher);
    }

    public void setSelection(int start, int stop) {
        mEditText.setSelection(start, stop);
    }

    /**
     * The keyboard is hidden only when the activity window has a focused view; a
     * NullPointerException, e.g. from a null activity, is caught and logged instead of thrown.
     */
    public void hideKeyBoard(Activity activity) {
        try {
            //Скрываем клавиатуру
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (activity.getWindow().getCurrentFocus() != null && imm != null)
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        } catch (NullPointerException npe) {
            Timber.e(npe);
        }
    }

    public interface OnArrowDownClickListener {
        void onClick();
    }

    public void showArrowDown(boolean show) {
        arrowDown.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Once hidden here with showLine false, the underlines aren't shown again by the set* methods.
     */
    public void hideLine() {
        underlineError.setVisibility(GONE);
        underlineNormal.setVisibility(GONE);
        underlinePass.setVisibility(GONE);
    }

    /**
     * With showLine true, exactly one underline is visible after this call; setPass and setError
     * follow the same pattern with a different view.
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

    /**
     * Any later edit resets the underline to normal, so an error or pass mark clears as soon as
     * the user types.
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
