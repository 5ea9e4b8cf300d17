package ru.torletor.lentochka.view.SwipeToDismissUndo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import ru.torletor.lentochka.view.SwipeToDismissUndo.adapter.ViewAdapter;

/**
 * Swipe-to-dismiss with undo for the rows of a list, set as the list's OnTouchListener.
 * <p>
 * A row whose layout has two children is read as (content, undo panel): swiping the content
 * sideways past a third of the list's width (or flinging it) slides it out and shows the undo
 * panel; the row is then pending. The pending row is dismissed (callbacks.onDismiss) when the
 * dismiss delay runs out, when processPendingDismisses() is called (a "delete" button), when
 * another row is swiped or when the list starts scrolling; undoPendingDismiss() slides the content
 * back instead. A row without an undo panel is dismissed as soon as it has slid out. Only rows for
 * which canDismiss(position) is true can be swiped. A long press on a row reports onLongPress.
 */
public class SwipeToDismissTouchListener<SomeCollectionView extends ViewAdapter> implements View.OnTouchListener {

    public interface DismissCallbacks<SomeCollectionView extends ViewAdapter> {
        boolean canDismiss(int position);

        void onPendingDismiss(SomeCollectionView recyclerView, int position);

        void onDismiss(SomeCollectionView recyclerView, int position);

        void onLongPress(int position);
    }

    private final SomeCollectionView recyclerView;
    private final DismissCallbacks<SomeCollectionView> callbacks;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;
    private final long longPressTimeout;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private long dismissDelayMillis = -1;
    private int viewWidth = 1;
    private boolean paused;

    // The row being touched.
    private float downX;
    private float downY;
    private boolean swiping;
    private int swipingSlop;
    private VelocityTracker velocityTracker;
    private int downPosition = -1;
    private View downRow;
    private View downContent;
    private boolean longPressed;

    // The row waiting for dismissal.
    private PendingDismiss pending;

    private final Runnable dismissAfterDelay = this::processPendingDismisses;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (downRow != null && !swiping && downPosition >= 0) {
                longPressed = true;
                callbacks.onLongPress(downPosition);
            }
        }
    };

    public SwipeToDismissTouchListener(SomeCollectionView recyclerView, DismissCallbacks<SomeCollectionView> callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        this.slop = vc.getScaledTouchSlop();
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        this.animationTime = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.longPressTimeout = ViewConfiguration.getLongPressTimeout();
        this.recyclerView = recyclerView;
        this.callbacks = callbacks;
    }

    /** Time a swiped row stays pending before it is dismissed; negative keeps it pending until told. */
    public void setDismissDelay(long dismissDelayMillis) {
        this.dismissDelayMillis = dismissDelayMillis;
    }

    public void setDismissDelay(int dismissDelayMillis) {
        setDismissDelay((long) dismissDelayMillis);
    }

    /** Stops swipes while the list is being scrolled and dismisses the pending row when scrolling starts. */
    public void setEnabled(boolean enabled) {
        paused = !enabled;
    }

    /**
     * Scroll listener for the list (for a RecyclerView, a RecyclerView.OnScrollListener): a scroll
     * commits the pending row and no swipe starts while the list moves.
     */
    public Object makeScrollListener() {
        return recyclerView.makeScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                boolean scrolling = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                setEnabled(!scrolling);
                if (scrolling) {
                    processPendingDismisses();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /** Dismisses the pending row now. Returns whether there was one. */
    public boolean processPendingDismisses() {
        handler.removeCallbacks(dismissAfterDelay);
        if (pending == null) {
            return false;
        }
        PendingDismiss done = pending;
        pending = null;
        // The row view is recycled by the list, so its looks go back to normal before the removal.
        resetRow(done);
        callbacks.onDismiss(recyclerView, done.position);
        return true;
    }

    /** Brings the pending row back. Returns whether there was one. */
    public boolean undoPendingDismiss() {
        handler.removeCallbacks(dismissAfterDelay);
        if (pending == null) {
            return false;
        }
        PendingDismiss undone = pending;
        pending = null;
        if (undone.undoPanel != null) {
            undone.undoPanel.setVisibility(View.GONE);
        }
        undone.content.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
        return true;
    }

    public boolean existPendingDismisses() {
        return pending != null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        viewWidth = Math.max(1, recyclerView.getWidth());
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(motionEvent);
            case MotionEvent.ACTION_MOVE:
                return onMove(motionEvent);
            case MotionEvent.ACTION_UP:
                return onUp(motionEvent);
            case MotionEvent.ACTION_CANCEL:
                cancelTouch();
                return false;
            default:
                return false;
        }
    }

    private boolean onDown(MotionEvent motionEvent) {
        if (paused) {
            return false;
        }
        clearTouch();
        View row = findRow(motionEvent);
        if (row == null) {
            return false;
        }
        int position = recyclerView.getChildPosition(row);
        if (position < 0 || (pending != null && pending.position == position)) {
            // The pending row's own buttons handle its taps.
            return false;
        }
        downRow = row;
        downPosition = position;
        downX = motionEvent.getRawX();
        downY = motionEvent.getRawY();
        handler.postDelayed(longPress, longPressTimeout);
        if (callbacks.canDismiss(position)) {
            downContent = contentOf(row);
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(motionEvent);
        }
        return false;
    }

    private boolean onMove(MotionEvent motionEvent) {
        if (downRow == null || paused) {
            return false;
        }
        float deltaX = motionEvent.getRawX() - downX;
        float deltaY = motionEvent.getRawY() - downY;
        if (Math.abs(deltaX) > slop || Math.abs(deltaY) > slop) {
            handler.removeCallbacks(longPress);
        }
        if (velocityTracker == null || downContent == null) {
            return false;
        }
        velocityTracker.addMovement(motionEvent);
        if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
            swiping = true;
            swipingSlop = deltaX > 0 ? slop : -slop;
            recyclerView.requestDisallowInterceptTouchEvent(true);
            // The list must not scroll or click while the row is swiped.
            MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                    | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
            recyclerView.onTouchEvent(cancelEvent);
            cancelEvent.recycle();
        }
        if (swiping) {
            float offset = deltaX - swipingSlop;
            downContent.setTranslationX(offset);
            downContent.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(offset) / viewWidth)));
            return true;
        }
        return false;
    }

    private boolean onUp(MotionEvent motionEvent) {
        handler.removeCallbacks(longPress);
        if (downRow == null || velocityTracker == null || downContent == null) {
            clearTouch();
            return false;
        }
        boolean wasSwiping = swiping;
        float deltaX = motionEvent.getRawX() - downX;
        velocityTracker.addMovement(motionEvent);
        velocityTracker.computeCurrentVelocity(1000);
        float velocityX = velocityTracker.getXVelocity();
        float absVelocityX = Math.abs(velocityX);
        float absVelocityY = Math.abs(velocityTracker.getYVelocity());
        boolean dismiss = false;
        boolean dismissRight = false;
        if (Math.abs(deltaX) > viewWidth / 3f && swiping) {
            dismiss = true;
            dismissRight = deltaX > 0;
        } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                && absVelocityY < absVelocityX && swiping) {
            // A fling counts only in the direction the row was dragged.
            dismiss = (velocityX < 0) == (deltaX < 0);
            dismissRight = velocityX > 0;
        }
        final View row = downRow;
        final View content = downContent;
        final int position = downPosition;
        if (dismiss && !longPressed) {
            content.animate()
                    .translationX(dismissRight ? viewWidth : -viewWidth)
                    .alpha(0)
                    .setDuration(animationTime)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            content.animate().setListener(null);
                            onSwipedOut(row, content, position);
                        }
                    });
        } else if (swiping) {
            content.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
        }
        clearTouch();
        return wasSwiping;
    }

    private void onSwipedOut(View row, View content, int position) {
        // Only one row waits at a time; swiping another one commits the earlier.
        int earlier = pending != null ? pending.position : -1;
        processPendingDismisses();
        if (earlier >= 0 && earlier < position) {
            // The earlier row above was removed, so this row moved up by one.
            position--;
        }
        View undoPanel = undoPanelOf(row);
        pending = new PendingDismiss(position, content, undoPanel);
        if (undoPanel == null) {
            processPendingDismisses();
            return;
        }
        undoPanel.setVisibility(View.VISIBLE);
        callbacks.onPendingDismiss(recyclerView, position);
        if (dismissDelayMillis >= 0) {
            handler.postDelayed(dismissAfterDelay, dismissDelayMillis);
        }
    }

    private void cancelTouch() {
        handler.removeCallbacks(longPress);
        if (swiping && downContent != null) {
            downContent.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
        }
        clearTouch();
    }

    private void clearTouch() {
        handler.removeCallbacks(longPress);
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        downRow = null;
        downContent = null;
        downPosition = -1;
        downX = 0;
        downY = 0;
        swiping = false;
        longPressed = false;
    }

    private void resetRow(PendingDismiss done) {
        done.content.animate().cancel();
        done.content.setTranslationX(0);
        done.content.setAlpha(1);
        if (done.undoPanel != null) {
            done.undoPanel.setVisibility(View.GONE);
        }
    }

    /** The list's child row under the touch point. */
    private View findRow(MotionEvent motionEvent) {
        Rect rect = new Rect();
        int[] listOnScreen = new int[2];
        recyclerView.getLocationOnScreen(listOnScreen);
        int x = (int) motionEvent.getRawX() - listOnScreen[0];
        int y = (int) motionEvent.getRawY() - listOnScreen[1];
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    private static View contentOf(View row) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() >= 2) {
            return ((ViewGroup) row).getChildAt(0);
        }
        return row;
    }

    private static View undoPanelOf(View row) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() >= 2) {
            return ((ViewGroup) row).getChildAt(1);
        }
        return null;
    }

    private static class PendingDismiss {
        final int position;
        final View content;
        final View undoPanel;

        PendingDismiss(int position, View content, View undoPanel) {
            this.position = position;
            this.content = content;
            this.undoPanel = undoPanel;
        }
    }
}
