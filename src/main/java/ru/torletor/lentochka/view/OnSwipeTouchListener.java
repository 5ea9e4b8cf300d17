/*
 * Turns touch events on a view into callbacks: a GestureDetector gets every event, which is then
 * consumed; a confirmed single tap calls the optional click listener with a null view, and scrolls
 * and long presses call onSwipeLeft, which does nothing unless overridden.
 */
package ru.torletor.lentochka.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;
    private View.OnClickListener onClickListener;

    public OnSwipeTouchListener (Context ctx, View.OnClickListener onClickListener) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
        this.onClickListener = onClickListener;
    }

    /**
     * Without a click listener, confirmed taps are ignored.
     */
    public OnSwipeTouchListener (Context ctx) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning true consumes every event, so the view's own click handling never sees them.
        return true;
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (onClickListener!=null) onClickListener.onClick(null);
            return false;
        }

        public void onLongPress (MotionEvent e) {
            super.onLongPress(e);
            // A long press is reported as a swipe of distance 1.
            onSwipeLeft(1);
        }

        public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // distanceX is the change since the previous scroll event, positive when the finger
            // moves left, so onSwipeLeft gets each step, not a running total.
            onSwipeLeft(distanceX);
            return super.onScroll(e1,e2,distanceX,distanceY);
        }
    }

    public void onSwipeLeft(float i) {
    }
}
