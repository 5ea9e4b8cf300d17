/*
 * Wraps a RecyclerView behind the ViewAdapter interface, so the swipe-to-dismiss code can count
 * and fetch rows, map a row to its adapter position, read width and screen location, and forward
 * touch and intercept requests without knowing the list type. Every method except
 * makeScrollListener delegates straight to the held RecyclerView.
 */
package ru.torletor.lentochka.view.SwipeToDismissUndo.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets the swipe-to-dismiss listener work on a RecyclerView. makeScrollListener returns a
 * RecyclerView.OnScrollListener that reports the list's scroll states in AbsListView terms.
 */
public class RecyclerViewAdapter implements ViewAdapter {

    private final RecyclerView recyclerView;

    public RecyclerViewAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public Context getContext() {
        return recyclerView.getContext();
    }

    @Override
    public Object makeScrollListener(final AbsListView.OnScrollListener onScrollListener) {
        // The listener is only built and returned as an Object; nothing here adds it to the
        // RecyclerView, so the caller has to register it.
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                int state;
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        state = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        state = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
                        break;
                    default:
                        // Covers SCROLL_STATE_IDLE and any other state value, so every state maps
                        // to one of the three AbsListView ones.
                        state = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                }
                // There is no AbsListView here, so the receiver gets null as the list view and
                // should rely on the state alone.
                onScrollListener.onScrollStateChanged(null, state);
            }
        };
    }

    @Override
    public int getChildCount() {
        return recyclerView.getChildCount();
    }

    @Override
    public View getChildAt(int index) {
        return recyclerView.getChildAt(index);
    }

    @Override
    public int getChildPosition(View view) {
        // Gives RecyclerView.NO_POSITION when the row's position cannot be computed, such as while
        // the adapter change that touches it is still pending.
        return recyclerView.getChildAdapterPosition(view);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        recyclerView.requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        recyclerView.onTouchEvent(event);
    }

    @Override
    public int getWidth() {
        return recyclerView.getWidth();
    }

    @Override
    public void getLocationOnScreen(int[] location) {
        // Fills location[0] and location[1] with the list's screen x and y in pixels, so the array
        // needs at least two elements.
        recyclerView.getLocationOnScreen(location);
    }
}
