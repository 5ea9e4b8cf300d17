/*
 * A linear panel that inflates layout_order_button into itself and sends text, clicks and enabled
 * state to the inner createOrderButton text view. Entry 0 of its styleable sets the initial text,
 * and setTitle replaces it later.
 */
package ru.torletor.lentochka.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import ru.torletor.R;

public class UtkonosOrderButtonPanel extends LinearLayout{
	
	private AppCompatTextView mOrderButton;

	private View mMainLayout;
	private Context mContext;

	public UtkonosOrderButtonPanel(Context context) {
		this(context, null);
	}
	
    public UtkonosOrderButtonPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {

		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UtkonosOrderButtonPanel);

		mMainLayout = inflate(getContext(), ru.torletor.lentochka.R.layout.layout_order_button, this);

		mOrderButton = mMainLayout.findViewById(ru.torletor.lentochka.R.id.createOrderButton);

		mOrderButton.setText(typedArray.getString(0));
		typedArray.recycle();
    }

	public void setTitle(String title) {
		mOrderButton.setText(title);
	}

	/**
	 * Attaches the listener to the inner button, so touches on the panel outside that button reach
	 * no listener.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		mOrderButton.setOnClickListener(l);
	}

	@Override
	public void setEnabled(boolean enabled) {
		mOrderButton.setEnabled(enabled);
	}

	/**
	 * Reports the inner button's state, matching setEnabled, which never changes the panel's own
	 * flag.
	 */
	@Override
	public boolean isEnabled() {
		return mOrderButton.isEnabled();
	}

}
