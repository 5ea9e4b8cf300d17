/*
 * Declares the operations a swipe-to-dismiss helper can use on a list-like view: reaching and
 * locating children, forwarding touch events, reading width and screen position, and adapting a
 * scroll listener.
 */
package ru.torletor.lentochka.view.SwipeToDismissUndo.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

public interface ViewAdapter {
    Context getContext();

    /**
     * Returns Object so each implementation can supply whatever listener type its own view
     * accepts.
     */
    Object makeScrollListener(AbsListView.OnScrollListener onScrollListener);

    int getChildCount();

    View getChildAt(int index);

    int getChildPosition(View view);

    void requestDisallowInterceptTouchEvent(boolean disallow);

    void onTouchEvent(MotionEvent event);

    int getWidth();

    void getLocationOnScreen(int[] location);
}
