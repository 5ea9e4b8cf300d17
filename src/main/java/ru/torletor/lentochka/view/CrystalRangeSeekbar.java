/*
 * Keeps the selection as two whole numbers, selectedMin no greater than selectedMax, both inside
 * the rounded min..max. It maps them to and from x positions between the padded thumb centres. On
 * ACTION_DOWN a touch picks the nearer thumb; each later move turns x into a value and lets that
 * thumb go no further than the other, and the release reports the final range. The setters only
 * store values and apply must run afterwards to move the thumbs, while drawing and touch math read
 * min and max directly.
 */
package ru.torletor.lentochka.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal seek bar with two thumbs selecting a range of whole values between a minimum and a
 * maximum. Configure with the fluent setters and apply():
 * {@code bar.setMinValue(0).setMaxValue(4).setMinStartValue(1).setMaxStartValue(3).apply()}.
 * The change listener hears every step while a thumb is dragged; the final-value listener hears
 * the range once the thumb is released.
 */
public class CrystalRangeSeekbar extends View {

    public interface OnRangeSeekbarChangeListener {
        void valueChanged(Number minValue, Number maxValue);
    }

    public interface OnRangeSeekbarFinalValueListener {
        void finalValue(Number minValue, Number maxValue);
    }

    /**
     * pressedThumb holds one of these; NO_THUMB means no drag is in progress, and move and release
     * events then change nothing.
     */
    private static final int NO_THUMB = 0;
    private static final int MIN_THUMB = 1;
    private static final int MAX_THUMB = 2;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float barHeight;

    private float minValue = 0f;
    private float maxValue = 100f;
    private float minStartValue = 0f;
    private float maxStartValue = 100f;
    private int selectedMin;
    private int selectedMax;
    private int pressedThumb = NO_THUMB;

    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        barHeight = 3 * density;
        barPaint.setColor(Color.LTGRAY);
        rangePaint.setColor(Color.DKGRAY);
        thumbPaint.setColor(Color.DKGRAY);
        // Until apply runs, the selection spans the whole default range, 0 to 100.
        selectedMin = Math.round(minValue);
        selectedMax = Math.round(maxValue);
    }

    public CrystalRangeSeekbar setMinValue(float minValue) {
        this.minValue = minValue;
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public CrystalRangeSeekbar setMinStartValue(float minStartValue) {
        this.minStartValue = minStartValue;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float maxStartValue) {
        this.maxStartValue = maxStartValue;
        return this;
    }

    /**
     * Takes the values set so far: the thumbs move to the start values, kept inside min..max and
     * in order, and the change listener hears the new range.
     */
    public void apply() {
        // Inverted bounds collapse to a single value rather than an empty range: min 5 with max 2
        // becomes 5..5.
        if (maxValue < minValue) maxValue = minValue;
        selectedMin = clamp(Math.round(minStartValue));
        selectedMax = clamp(Math.round(maxStartValue));
        // Start values given in the wrong order put both thumbs at the min start: starts 3 and 1
        // on 0..4 give 3..3.
        if (selectedMax < selectedMin) selectedMax = selectedMin;
        invalidate();
        notifyChange();
    }

    public Number getSelectedMinValue() {
        return selectedMin;
    }

    public Number getSelectedMaxValue() {
        return selectedMax;
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
        // Calls the new listener at once with the current range, so it starts with the current
        // values without waiting for a change.
        notifyChange();
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    private int clamp(int value) {
        // Rounds the bounds too, so with min 0.4 and max 4.6 the selectable values are 0 through
        // 5.
        return Math.max(Math.round(minValue), Math.min(Math.round(maxValue), value));
    }

    private void notifyChange() {
        if (changeListener != null) {
            changeListener.valueChanged(selectedMin, selectedMax);
        }
    }

    private float barLeft() {
        // Insetting by the thumb radius keeps a thumb at either end fully inside the padded area.
        return getPaddingLeft() + thumbRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float valueToX(float value) {
        float span = maxValue - minValue;
        // A zero span (min equal to max) puts every value at the left end instead of dividing by
        // zero.
        float fraction = span <= 0 ? 0f : (value - minValue) / span;
        return barLeft() + fraction * (barRight() - barLeft());
    }

    private int xToValue(float x) {
        float width = barRight() - barLeft();
        // Example: with the bar from 20 to 220 px on range 0..4, a touch at x 130 gives fraction
        // 0.55 and 0.55*4 = 2.2, which rounds to 2. Touches past either end are held at fraction 0
        // or 1 first.
        float fraction = width <= 0 ? 0f : (x - barLeft()) / width;
        fraction = Math.max(0f, Math.min(1f, fraction));
        return clamp(Math.round(minValue + fraction * (maxValue - minValue)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * thumbRadius);
        // The width takes what the parent offers; only the height is requested, enough for a thumb
        // plus padding.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float top = centerY - barHeight / 2f;
        float bottom = centerY + barHeight / 2f;
        canvas.drawRect(barLeft(), top, barRight(), bottom, barPaint);
        float minX = valueToX(selectedMin);
        float maxX = valueToX(selectedMax);
        canvas.drawRect(minX, top, maxX, bottom, rangePaint);
        canvas.drawCircle(minX, centerY, thumbRadius, thumbPaint);
        canvas.drawCircle(maxX, centerY, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = nearestThumb(x);
                if (pressedThumb == NO_THUMB) return false;
                // Stops a scrolling parent from taking over the gesture while a thumb is dragged;
                // the request is withdrawn on release or cancel.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                // The thumb jumps to the touch point as soon as it is pressed.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != NO_THUMB) moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != NO_THUMB) {
                    // A cancel is handled like a release: the thumb moves to the event's x and the
                    // final-value listener hears the range.
                    moveThumb(x);
                    pressedThumb = NO_THUMB;
                    setPressed(false);
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                    if (finalValueListener != null) {
                        finalValueListener.finalValue(selectedMin, selectedMax);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The thumb closer to x; when both sit on the same spot, the side of x decides. */
    private int nearestThumb(float x) {
        float minX = valueToX(selectedMin);
        float maxX = valueToX(selectedMax);
        float toMin = Math.abs(x - minX);
        float toMax = Math.abs(x - maxX);
        // Equal distances mostly mean the thumbs overlap. A touch left of them takes the min
        // thumb, and one on or right of them takes the max, so the pair can be pulled apart either
        // way.
        if (toMin == toMax) return x < minX ? MIN_THUMB : MAX_THUMB;
        return toMin < toMax ? MIN_THUMB : MAX_THUMB;
    }

    private void moveThumb(float x) {
        int value = xToValue(x);
        int oldMin = selectedMin;
        int oldMax = selectedMax;
        if (pressedThumb == MIN_THUMB) {
            // Each thumb stops at the other rather than passing it, so dragging the min thumb
            // beyond the max leaves both equal.
            selectedMin = Math.min(value, selectedMax);
        } else if (pressedThumb == MAX_THUMB) {
            selectedMax = Math.max(value, selectedMin);
        }
        // Listeners hear only real steps; motion that rounds to the same value causes no redraw or
        // callback.
        if (oldMin != selectedMin || oldMax != selectedMax) {
            invalidate();
            notifyChange();
        }
    }
}
