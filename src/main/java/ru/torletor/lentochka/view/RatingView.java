package ru.torletor.lentochka.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

/**
 * Five-star rating bar. Shows a rating and, unless set as an indicator, lets the user pick one;
 * getRating() reports the current value. Ratings arrive as whole stars (int) or as floats.
 */
public class RatingView extends AppCompatRatingBar {

    private static final int STARS = 5;

    public RatingView(Context context) {
        this(context, null);
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setNumStars(STARS);
        setMax(STARS);
        setStepSize(1f);
    }

    /**
     * Whole-star rating, e.g. 4 fills four stars. Values outside 0..5 are clamped.
     */
    public void setRating(int rating) {
        setRating((float) rating);
    }

    @Override
    public void setRating(float rating) {
        super.setRating(Math.max(0f, Math.min(STARS, rating)));
    }

    /** Reports each rating the user picks to the listener. */
    public void setOnRatingChangedListener(OnRatingChangedListener listener) {
        setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (fromUser) {
                listener.onRatingChanged(this, rating);
            }
        });
    }

    public interface OnRatingChangedListener {
        void onRatingChanged(RatingView view, float rating);
    }
}
