package ru.torletor.lentochka.view.chipslayoutmanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays items ("chips") out left to right in rows, starting a new row when the next item does not
 * fit the width, and scrolls the rows vertically. With the fill-view row strategy the items of a
 * row are widened equally so the row spans the whole width; the last row too when withLastRow is
 * set. Built with {@code ChipsLayoutManager.newBuilder(context)...build()}. Chip lists are short,
 * so every item is laid out (nothing is recycled while scrolling).
 */
public class ChipsLayoutManager extends RecyclerView.LayoutManager {

    /** Items flow in horizontal rows (the only orientation supported). */
    public static final int HORIZONTAL = 1;
    /** Items keep their own width and are packed from the start of the row. */
    public static final int STRATEGY_DEFAULT = 0;
    /** Items of a row are widened equally to fill the row. */
    public static final int STRATEGY_FILL_VIEW = 1;

    private boolean scrollingEnabled = true;
    private int orientation = HORIZONTAL;
    private int rowStrategy = STRATEGY_DEFAULT;
    private boolean strategyForLastRow;

    private int scrollOffset;
    private int contentHeight;

    private ChipsLayoutManager() {
    }

    public static Builder newBuilder(Context context) {
        return new ChipsLayoutManager().new Builder();
    }

    public class Builder {
        private Builder() {
        }

        public Builder setScrollingEnabled(boolean enabled) {
            scrollingEnabled = enabled;
            return this;
        }

        public Builder setOrientation(int newOrientation) {
            orientation = newOrientation;
            return this;
        }

        public Builder setRowStrategy(int strategy) {
            rowStrategy = strategy;
            return this;
        }

        /** Whether the row strategy also applies to the last row. */
        public Builder withLastRow(boolean withLastRow) {
            strategyForLastRow = withLastRow;
            return this;
        }

        public ChipsLayoutManager build() {
            return ChipsLayoutManager.this;
        }
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int itemCount = state.getItemCount();
        if (itemCount == 0) {
            scrollOffset = 0;
            contentHeight = 0;
            return;
        }
        int rowWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        // Split the items into rows by their measured widths.
        List<List<View>> rows = new ArrayList<>();
        List<View> row = new ArrayList<>();
        int used = 0;
        for (int position = 0; position < itemCount; position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = outerWidth(view);
            if (!row.isEmpty() && used + width > rowWidth) {
                rows.add(row);
                row = new ArrayList<>();
                used = 0;
            }
            row.add(view);
            used += width;
        }
        rows.add(row);

        // Place the rows one under another.
        int top = getPaddingTop();
        for (int r = 0; r < rows.size(); r++) {
            List<View> items = rows.get(r);
            boolean isLast = r == rows.size() - 1;
            if (rowStrategy == STRATEGY_FILL_VIEW && (!isLast || strategyForLastRow)) {
                widenToFill(items, rowWidth);
            }
            int left = getPaddingLeft();
            int height = 0;
            for (View view : items) {
                height = Math.max(height, outerHeight(view));
            }
            for (View view : items) {
                int width = outerWidth(view);
                layoutDecoratedWithMargins(view, left, top - scrollOffset, left + width,
                        top - scrollOffset + outerHeight(view));
                left += width;
            }
            top += height;
        }
        contentHeight = top + getPaddingBottom() - getPaddingTop();

        // Keep the scroll position inside the new content.
        int maxScroll = maxScroll();
        if (scrollOffset > maxScroll) {
            offsetChildrenVertical(scrollOffset - maxScroll);
            scrollOffset = maxScroll;
        }
    }

    private void widenToFill(List<View> items, int rowWidth) {
        int used = 0;
        for (View view : items) {
            used += outerWidth(view);
        }
        int extra = rowWidth - used;
        if (extra <= 0) return;
        int share = extra / items.size();
        for (int i = 0; i < items.size(); i++) {
            View view = items.get(i);
            int add = i == items.size() - 1 ? extra - share * (items.size() - 1) : share;
            int width = view.getMeasuredWidth() + add;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        }
    }

    private int outerWidth(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
    }

    private int outerHeight(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
    }

    private int visibleHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - visibleHeight());
    }

    @Override
    public boolean canScrollVertically() {
        return scrollingEnabled && contentHeight > visibleHeight();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(maxScroll(), scrollOffset + dy));
        int delta = target - scrollOffset;
        if (delta != 0) {
            offsetChildrenVertical(-delta);
            scrollOffset = target;
        }
        return delta;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null && getPosition(child) == position) {
                int childTop = getDecoratedTop(child) + scrollOffset - getPaddingTop();
                scrollOffset = Math.max(0, Math.min(maxScroll(), childTop));
                requestLayout();
                return;
            }
        }
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scrollOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return visibleHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return contentHeight;
    }
}
