/*
 * A text view whose three constructors each load a typeface from the app's assets, using the path
 * stored in the light string resource. Edit mode skips the load, so the layout preview does not
 * read assets.
 */
package ru.torletor.lentochka.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ru.torletor.lentochka.R;

public class UtkonosLightTextView extends AppCompatTextView{
	
    public UtkonosLightTextView(Context context) {
		super(context);
		if (!isInEditMode()) {
			// Each instance creates a new Typeface; createFromAsset throws if no asset exists at
			// that path.
			setTypeface(Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.light)));
		}
	}

    public UtkonosLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        if (!isInEditMode()) {
	        setTypeface(Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.light)));
        }
    }

	public UtkonosLightTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			setTypeface(Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.light)));
		}
	}


}
