/*
 * A rating scale inflated from view_utkonos_rating_scale: a radio group whose buttons carry their
 * rating as a string tag, and a value label positioned over the chosen button. When the user
 * checks a button, the label moves to that button's left edge, shows its tag, and the parsed tag
 * goes to the optional listener. setValue positions the label in the same way but checks no button
 * and does not call the listener.
 */
package ru.torletor.lentochka.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatTextView;

import ru.torletor.lentochka.R;

/**
 * Интерпретация шкалы из макета
 *
 */
public class UtkonosOrderRatingScale extends FrameLayout{

    private OnRatingChanged listener;

	private AppCompatTextView mTitle;

    private RadioGroup radioGroup;

    private View mMainLayout;
    private String title = "";

    private Context mContext;
    
    private UtkonosTextView value;

    public UtkonosOrderRatingScale(Context context) {
		this(context, null);
	}
	
    public UtkonosOrderRatingScale(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public interface OnRatingChanged{
        void setRating(int rating);
    }

    public void setOnRatingChangedListener(OnRatingChanged onRatingChangedListener){
        this.listener = onRatingChangedListener;
    }

    private void init() {

		mMainLayout = inflate(getContext(), R.layout.view_utkonos_rating_scale, this);

		mTitle = mMainLayout.findViewById(R.id.title);
        radioGroup = mMainLayout.findViewById(R.id.radioGroup);
        value = mMainLayout.findViewById(R.id.value);

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Each button needs a numeric string tag: the tag is turned into text for the label
            // and parsed with Integer.parseInt for the listener.
            RadioButton radioButton = findViewById(checkedId);
            FrameLayout.LayoutParams lp = (LayoutParams) this.value.getLayoutParams();
            // getLeft is measured within the radio group and is 0 until the group has been laid
            // out.
            lp.leftMargin = radioButton.getLeft();
            this.value.setText(radioButton.getTag().toString());
            this.value.setVisibility(VISIBLE);
            this.value.setLayoutParams(lp);

            if(listener != null){
                listener.setRating(Integer.parseInt(radioButton.getTag().toString()));
            }
        });
    }

    /**
     * Buttons match by tag text, so 3 matches a button tagged "3". With no match the label keeps
     * its previous text and position, and before layout every getLeft is 0.
     */
    public void setValue(int intValue){
        for(int i = 0; i < radioGroup.getChildCount(); i++){
            View child = radioGroup.getChildAt(i);
            if(child instanceof RadioButton){
                if(child.getTag().toString().equals(String.valueOf(intValue))){
                    FrameLayout.LayoutParams lp = (LayoutParams) this.value.getLayoutParams();
                    lp.leftMargin = child.getLeft();
                    this.value.setText(String.valueOf(intValue));
                    this.value.setVisibility(VISIBLE);
                    this.value.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * A null title is stored and shown as an empty string.
     */
    public void setTitle(String title) {
        if(title == null){
            this.title = "";
        }else{
            this.title = title;
        }
        mTitle.setText(this.title);
    }
}
