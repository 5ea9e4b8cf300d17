package ru.torletor.lentochka.view.SwipeToDismissUndo;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps on the rows of a RecyclerView that uses SwipeToDismissTouchListener. The listener
 * gets the innermost visible view with an id under the finger (e.g. the undo or delete button of a
 * swiped row, or a text of the content), falling back to the row, and the row's adapter position.
 */
public class SwipeableItemClickListener implements RecyclerView.OnItemTouchListener {

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;
    private final Rect hitRect = new Rect();

    public SwipeableItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (listener == null || !gestureDetector.onTouchEvent(e)) {
            return false;
        }
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        if (row == null) {
            return false;
        }
        int position = rv.getChildAdapterPosition(row);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        float x = e.getX() - row.getLeft() - row.getTranslationX();
        float y = e.getY() - row.getTop() - row.getTranslationY();
        View target = findTarget(row, x, y);
        listener.onItemClick(target != null ? target : row, position);
        return false;
    }

    /** Innermost visible descendant with an id containing (x, y), given in the parent's coordinates. */
    private View findTarget(View parent, float x, float y) {
        View found = parent.getId() != View.NO_ID ? parent : null;
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            // Last child first: it is drawn on top.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) continue;
                child.getHitRect(hitRect);
                if (hitRect.contains((int) x, (int) y)) {
                    View inner = findTarget(child, x - child.getLeft() - child.getTranslationX(),
                            y - child.getTop() - child.getTranslationY());
                    if (inner != null) return inner;
                }
            }
        }
        return found;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
