/*
 * A rating row: a title, negative and positive radio buttons, and a comment box that is visible
 * only while the negative button is checked. Choices are the constants 0, 1 and 4; setUserChoice
 * writes them onto the buttons and getUserChoice reads them back from the buttons' state. Every
 * change in the radio group notifies the optional listener with the current choice.
 * getStateJsonObject packs the choice and the comment into a one-entry JSON object.
 */
package ru.torletor.lentochka.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.JsonObject;

import ru.torletor.R;

/**
 * Компонент для оценки работы курьера или товара
 *
 */

public class UtkonosItemUserFeedback extends FrameLayout {

    /**
     * These values are passed to the listener and used as the JSON key; good is 4, not 2, so
     * callers should compare against the constants.
     */
    public static final int CHOICE_NEUTRAL = 0;
    public static final int CHOICE_BAD = 1;
    public static final int CHOICE_GOOD = 4;

    private AppCompatTextView mTitle;

    private AppCompatEditText mCommentEditText;

    private View commentLayout;

    private RadioGroup radioGroup;

    private RadioButton buttonNegative;

    private RadioButton buttonPositive;

    private View mMainLayout;
    private String title = "";

    private Context mContext;

    private OnRateItemChange listener;

    /**
     * The only constructor takes attributes, so the view is built from XML or given an
     * AttributeSet explicitly.
     */
    public UtkonosItemUserFeedback(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    public interface OnRateItemChange {
        void onRateChanged(int choice);
    }

    public void setOnRateItemChangeListener(OnRateItemChange onRateItemChange) {
        this.listener = onRateItemChange;
    }

    private void init(AttributeSet attrs) {

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UtkonosItemUserFeedback);

        mMainLayout = inflate(getContext(), ru.torletor.lentochka.R.layout.view_utkonos_item_order_feedback, this);

        FontManager.setFont(mMainLayout);

        mTitle = mMainLayout.findViewById(ru.torletor.lentochka.R.id.title);
        mCommentEditText = mMainLayout.findViewById(ru.torletor.lentochka.R.id.comment);
        commentLayout = mMainLayout.findViewById(ru.torletor.lentochka.R.id.commentLayout);
        radioGroup = mMainLayout.findViewById(ru.torletor.lentochka.R.id.radioGroup);
        buttonNegative = mMainLayout.findViewById(ru.torletor.lentochka.R.id.negative);
        buttonPositive = mMainLayout.findViewById(ru.torletor.lentochka.R.id.positive);

        // Null when the attribute is absent; setText then shows an empty title.
        title = typedArray.getString(0);
        typedArray.recycle();

        mTitle.setText(title);

        // A cleared group reports checkedId -1. The id comparison comes first, so the resulting
        // null lookup is never dereferenced.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton radioButton = findViewById(checkedId);
            // Both the id and the checked state are tested, so the comment box shows only while
            // the negative button is actually checked.
            if (checkedId == ru.torletor.lentochka.R.id.negative && radioButton.isChecked()) {
                commentLayout.setVisibility(VISIBLE);
            } else {
                commentLayout.setVisibility(GONE);
            }
            if (listener != null) {
                // The choice is read from the buttons' checked state, not from checkedId.
                listener.onRateChanged(getUserChoice());
            }
        });

        // Hides the soft keyboard whenever the comment box loses focus.
        mCommentEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                this.hideKeyboard(v);
            }
        });
    }

    public void setComment(String comment) {
        mCommentEditText.setText(comment);
    }

    public String getComment() {
        return mCommentEditText.getText().toString();
    }


    public void hideKeyboard(View view){
        InputMethodManager inputMethodManager=(InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    /**
     * A value other than the three constants, such as 2, leaves both buttons as they were.
     */
    public void setUserChoice(int choice) {
        switch (choice) {
            case CHOICE_BAD:
                buttonNegative.setChecked(true);
                buttonPositive.setChecked(false);
                break;
            case CHOICE_GOOD:
                buttonNegative.setChecked(false);
                buttonPositive.setChecked(true);
                break;
            case CHOICE_NEUTRAL:
                buttonNegative.setChecked(false);
                buttonPositive.setChecked(false);
        }
    }

    /**
     * The negative button is tested first, so it wins if both are checked.
     */
    public int getUserChoice() {
        if (buttonNegative.isChecked()) {
            return CHOICE_BAD;
        } else if (buttonPositive.isChecked()) {
            return CHOICE_GOOD;
        }
        return CHOICE_NEUTRAL;
    }

    /**
     * Choice 1 with the comment "late" gives {"1":"late"}; no choice and an empty box give
     * {"0":""}.
     */
    public JsonObject getStateJsonObject() {
        JsonObject state = new JsonObject();
        String comment = getComment() != null ? getComment() : "";
        state.addProperty(String.valueOf(getUserChoice()), comment);
        return state;
    }
}
